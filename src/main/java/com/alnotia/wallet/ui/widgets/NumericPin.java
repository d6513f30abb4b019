/*
 * Four single-character EditTexts combined into one bindable four-character "pin" attribute, with
 * each box bound to a public CharSequenceObservable. Typing a character moves focus to the next
 * box, and the delete key moves it back. Every text change notifies the pin attribute. When the
 * fourth box changes and the combined pin reaches four characters, the "onPinSet" command fires.
 * Editor actions and the XML IME label and options apply to the fourth box only.
 */
package com.alnotia.wallet.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnotia.wallet.R;

import gueei.binding.Binder;
import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;
import gueei.binding.observables.CharSequenceObservable;
import gueei.binding.viewAttributes.ViewEventAttribute;

import java.util.Collection;

public class NumericPin extends LinearLayout implements
		IBindableView<NumericPin> {

	private EditText firstDigitET;
	private EditText secondDigitET;
	private EditText thirdDigitET;
	private EditText fourthDigitET;

	/**
	 * Binder.bindView gets this object as its model, so these public fields are what the inflated
	 * layout can bind to.
	 */
	public CharSequenceObservable firstDigitPin = new CharSequenceObservable("");
	public CharSequenceObservable secondDigitPin = new CharSequenceObservable(
			"") {
		@Override
		protected void doSetValue(CharSequence newValue,
				Collection<Object> initiators) {
			super.doSetValue(newValue, initiators);
		}
	};
	public CharSequenceObservable thirdDigitPin = new CharSequenceObservable("");
	public CharSequenceObservable fourthDigitPin = new CharSequenceObservable(
			"");

	public NumericPin(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context, attrs);
	}

	private void initUI(Context context, AttributeSet attrs) {
		// The layout is inflated unattached and then added by hand as this LinearLayout's child.
		Binder.InflateResult inflateResult = Binder.inflateView(context,
				R.layout.numeric_pin, this, false);
		addView(inflateResult.rootView);

		firstDigitET = (EditText) findViewById(R.id.pin1);
		secondDigitET = (EditText) findViewById(R.id.pin2);
		thirdDigitET = (EditText) findViewById(R.id.pin3);
		fourthDigitET = (EditText) findViewById(R.id.pin4);

		// Must be assigned during construction, because createViewAttribute returns this field for
		// "onEditorAction" and would otherwise return null.
		editorEventAttribute = new EditorActionEvent(fourthDigitET);

		Binder.bindView(context, inflateResult, this);

		firstDigitET.requestFocus();

		// Each watcher is given the next box to focus, forming a chain from the first box to the
		// fourth.
		firstDigitET.addTextChangedListener(
				new PinTextWatcher(secondDigitET));
		secondDigitET.addTextChangedListener(
				new PinTextWatcher(thirdDigitET));
		thirdDigitET.addTextChangedListener(
				new PinTextWatcher(fourthDigitET));
		fourthDigitET.addTextChangedListener(new LastPinTextWatcher());

		// Each key listener is given the box to focus on delete; the first box points to itself.
		firstDigitET.setOnKeyListener(new PinKeyListener(firstDigitET));
		secondDigitET.setOnKeyListener(new PinKeyListener(firstDigitET));
		thirdDigitET.setOnKeyListener(new PinKeyListener(secondDigitET));
		fourthDigitET.setOnKeyListener(new LastPinKeyListener(thirdDigitET));

		// Focus that lands on the container itself is passed on to the first box.
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				NumericPin.this.firstDigitET.requestFocus();
			}
		});

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.ui_widgets_CommonActions);
		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			// IME action label attribute
			case R.styleable.ui_widgets_CommonActions_android_imeActionLabel:
				// The -1 default and the > 0 check skip a missing label resource.
				int labelResId = a.getResourceId(attr, -1);
				if (labelResId > 0) {
					fourthDigitET.setImeActionLabel(
							getResources().getString(labelResId),
							fourthDigitET.getImeActionId());
				}
				break;
			// IME options attribute
			case R.styleable.ui_widgets_CommonActions_android_imeOptions:
				// A value of 0 is treated like a missing attribute and is not applied.
				int imeOptions = a.getInt(attr, -1);
				if (imeOptions > 0) {
					fourthDigitET.setImeOptions(imeOptions);
				}
				break;
			}
		}
		a.recycle();
	}

	private ViewAttribute<NumericPin, String> pinVA = new ViewAttribute<NumericPin, String>(
			String.class, this, "pin") {

		@Override
		public String get() {
			// Empty boxes add nothing, so "1", "", "3", "4" gives "134", of length 3.
			StringBuilder pinStr = new StringBuilder(4);
			pinStr.append(firstDigitPin.get());
			pinStr.append(secondDigitPin.get());
			pinStr.append(thirdDigitPin.get());
			pinStr.append(fourthDigitPin.get());
			return pinStr.toString();
		}

		@Override
		protected void doSetAttributeValue(Object newValue) {
			// The string is split one character per box. Missing positions become "" and anything
			// past the fourth character is dropped, so "12" gives "1", "2", "", "".
			if (newValue != null && newValue instanceof String) {
				String pinStr = (String) newValue;
				firstDigitPin
						.set(pinStr.length() > 0 ? pinStr.subSequence(0, 1)
								: "");
				secondDigitPin
						.set(pinStr.length() > 1 ? pinStr.subSequence(1, 2)
								: "");
				thirdDigitPin
						.set(pinStr.length() > 2 ? pinStr.subSequence(2, 3)
								: "");
				fourthDigitPin
						.set(pinStr.length() > 3 ? pinStr.subSequence(3, 4)
								: "");

				// Binding an empty pin sends focus back to the first box so entry restarts there.
				if (pinStr == null || pinStr.length() == 0) {
					firstDigitET.requestFocus();
				}

				// Tells the binding the pin value changed after the four boxes were updated.
				notifyChanged();
			}
		}
	};

	private OnPinSetEvent pinSetVA = new OnPinSetEvent(this);
	private EditorActionEvent editorEventAttribute;

	@Override
	public ViewAttribute<? extends View, ?> createViewAttribute(
			String attributeId) {
		if (attributeId.equals("pin")) {
			return pinVA;
		}
		if (attributeId.equals("onPinSet")) {
			return pinSetVA;
		}
		if (attributeId.equals("onEditorAction")) {
			return editorEventAttribute;
		}
		return null;
	}

	private class PinTextWatcher implements TextWatcher {

		View nextFocus;

		public PinTextWatcher(View nextFocus) {
			this.nextFocus = nextFocus;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Focus only advances when the box is non-empty, so deleting a character does not move
			// it forward.
			if (s.length() > 0) {
				nextFocus.requestFocus();
			}
			pinVA.notifyChanged();
		}
	}

	private class LastPinTextWatcher extends PinTextWatcher {

		public LastPinTextWatcher() {
			super(null);
		}

		@Override
		public void afterTextChanged(Editable s) {
			pinVA.notifyChanged();

			// Only changes in the fourth box can fire onPinSet, and only once the combined length
			// is exactly 4.
			String pinString = pinVA.get();
			if (pinString.length() == 4) {
				pinSetVA.onPinSet();
			}
		}
	}

	private class LastPinKeyListener extends PinKeyListener {

		public LastPinKeyListener(View prevFocus) {
			super(prevFocus);
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returning false leaves the key unconsumed, so the box's own delete handling still
			// runs.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DEL:
					prevFocus.requestFocus();
					break;
				}
			}
			return false;

		}
	}

	private class PinKeyListener implements OnKeyListener {

		/**
		 * The box that gets focus when delete is pressed in this box.
		 */
		View prevFocus;

		public PinKeyListener(View prevFocus) {
			this.prevFocus = prevFocus;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_DEL)) {
				prevFocus.requestFocus();
			}
			return false;
		}
	}

	/**
	 * Fired from LastPinTextWatcher rather than a platform listener, so registerToListener is left
	 * empty.
	 */
	private class OnPinSetEvent extends ViewEventAttribute<NumericPin> {

		public OnPinSetEvent(NumericPin view) {
			super(view, "onPinSet");
		}

		@Override
		protected void registerToListener(NumericPin arg0) {
		}

		/**
		 * The bound command receives this NumericPin as its only argument.
		 */
		public void onPinSet() {
			invokeCommand(NumericPin.this);
		}

	}
}
