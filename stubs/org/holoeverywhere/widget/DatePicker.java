/*
 * Stand-in for HoloEverywhere (org.holoeverywhere.widget.DatePicker), not the real library:
 * Android's own DatePicker, always in its spinner (year, month, day) mode.
 */
package org.holoeverywhere.widget;

import android.content.Context;

public class DatePicker extends android.widget.DatePicker {

	public DatePicker(Context context) {
		super(context, null, 0, android.R.style.Widget_Holo_DatePicker);
	}
}
