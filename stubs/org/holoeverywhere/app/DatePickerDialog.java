/*
 * Stand-in for HoloEverywhere (org.holoeverywhere.app.DatePickerDialog, in the fork this app used),
 * not the real library: an AlertDialog holding the stand-in DatePicker, with the fork's two extra
 * calls, setUpdateTitleOnChange and changeVisibility.
 */
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.View;

import java.util.Calendar;

import org.holoeverywhere.widget.DatePicker;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		android.widget.DatePicker.OnDateChangedListener {

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final DatePicker datePicker;
	private final OnDateSetListener callBack;
	private boolean updateTitleOnChange = true;

	public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context);
		this.callBack = callBack;
		datePicker = new DatePicker(context);
		datePicker.init(year, monthOfYear, dayOfMonth, this);
		setView(datePicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);
		updateTitle(year, monthOfYear, dayOfMonth);
	}

	public DatePicker getDatePicker() {
		return datePicker;
	}

	/** Whether the title follows the picked date; false keeps the title that was set. */
	public void setUpdateTitleOnChange(boolean updateTitleOnChange) {
		this.updateTitleOnChange = updateTitleOnChange;
	}

	/**
	 * Shows or hides the picker's year, month and day parts; each argument is View.VISIBLE,
	 * View.INVISIBLE or View.GONE.
	 */
	public void changeVisibility(int year, int month, int day) {
		setPartVisibility("year", year);
		setPartVisibility("month", month);
		setPartVisibility("day", day);
	}

	private void setPartVisibility(String name, int visibility) {
		int id = datePicker.getResources().getIdentifier(name, "id", "android");
		View part = id == 0 ? null : datePicker.findViewById(id);
		if (part != null) {
			part.setVisibility(visibility);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && callBack != null) {
			datePicker.clearFocus();
			callBack.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(),
					datePicker.getDayOfMonth());
		}
	}

	@Override
	public void onDateChanged(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		updateTitle(year, monthOfYear, dayOfMonth);
	}

	private void updateTitle(int year, int monthOfYear, int dayOfMonth) {
		if (!updateTitleOnChange) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		setTitle(DateUtils.formatDateTime(getContext(), calendar.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY));
	}
}
