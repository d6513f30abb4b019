/*
 * Stand-in for HoloEverywhere (org.holoeverywhere.widget.AdapterView), not the real library: only
 * the type the app names and its OnItemSelectedListener. HoloEverywhere's widgets that report
 * selections (here Spinner, on Android's own Spinner) implement it.
 */
package org.holoeverywhere.widget;

import android.view.View;
import android.widget.Adapter;

public interface AdapterView<T extends Adapter> {

	public interface OnItemSelectedListener {
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(AdapterView<?> parent);
	}
}
