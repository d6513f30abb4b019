/*
 * Binding event attribute that registers itself as the EditText's editor-action listener and runs
 * the bound command when the IME reports Done or a key-down event arrives.
 */
package com.alnotia.wallet.ui.widgets;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import gueei.binding.viewAttributes.ViewEventAttribute;

public class EditorActionEvent extends
		ViewEventAttribute<EditText> implements
		TextView.OnEditorActionListener {


	public EditorActionEvent(EditText view) {
		super(view, "onEditorAction");
	}

	@Override
	protected void registerToListener(EditText view) {
		view.setOnEditorActionListener(this);
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId,
			KeyEvent event) {
		boolean dismissKeyboard = false;
		// Either condition is enough. For example, a Next action with a null event does not invoke
		// the command.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			dismissKeyboard = true;
		}

		if (event != null) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				dismissKeyboard = true;
			}
		}

		if (dismissKeyboard) {
			invokeCommand(textView, actionId, event);
		}

		// Returning false always leaves the action unconsumed, so the platform's default handling
		// still runs.
		return false;
	}
}
