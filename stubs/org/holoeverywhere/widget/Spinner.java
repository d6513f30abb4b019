/*
 * Stand-in for HoloEverywhere (org.holoeverywhere.widget.Spinner), not the real library: Android's
 * own Spinner, taking HoloEverywhere's OnItemSelectedListener.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

public class Spinner extends android.widget.Spinner implements AdapterView<SpinnerAdapter> {

	public Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Hands Android's selection callbacks on to the listener, with this spinner as the parent. */
	public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
		if (listener == null) {
			super.setOnItemSelectedListener(null);
			return;
		}
		super.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(Spinner.this, view, position, id);
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {
				listener.onNothingSelected(Spinner.this);
			}
		});
	}
}
