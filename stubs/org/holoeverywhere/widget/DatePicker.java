/*
 * Stand-in for HoloEverywhere (org.holoeverywhere.widget.DatePicker), not the real library:
 * Android's own DatePicker, always in its spinner (year, month, day) mode.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DatePicker extends android.widget.DatePicker {

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs, 0, android.R.style.Widget_Holo_DatePicker);
	}
}
