/*
 * Combines an edit field, a validation icon and a message line, inflated from one layout into this
 * view. initUI wires up the children, creates one binding attribute per bindable property and
 * applies hint, digits, input type and keyboard action settings from the XML attributes.
 * createViewAttribute returns those same attribute objects by name, so bindings on "text",
 * "messageText", "icon", "messageColor", "onKey" and "onEditorAction" reach the edit field or the
 * message line. Both constructors run the same setup.
 */
package com.alnotia.wallet.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnotia.wallet.R;

import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;
import gueei.binding.viewAttributes.imageView.SourceViewAttribute;
import gueei.binding.viewAttributes.textView.TextColorViewAttribute;
import gueei.binding.viewAttributes.textView.TextViewAttribute;
import gueei.binding.viewAttributes.view.OnKeyViewEvent;

/**
 * Validation edit text and message. This encapsulates two TextView and color
 * states.
 * 
 * 
 */
public class ValidationEditText extends RelativeLayout implements IBindableView<ValidationEditText> {

	private ImageView validationIcon;
	private TextView validationMessage;
	private EditText editText;
	private EditorActionEvent editorEventAttribute;
	private View container;

	private TextViewAttribute textViewAttribute;
	private TextViewAttribute messageViewAttribute;
	private TextColorViewAttribute messageColorViewAttribute;
	private SourceViewAttribute iconViewAttribute;
	private OnKeyViewEvent onKeyCommandEvent;

	public ValidationEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(attrs);
	}

	@SuppressLint("NewApi")
	public ValidationEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(attrs);
	}

	private void initUI(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.validation_edit_text, this);

		editText = (EditText) findViewById(R.id.editText);
		// The editor action event wraps the edit field and is exposed as "onEditorAction".
		editorEventAttribute = new EditorActionEvent(editText);
		validationIcon = (ImageView) findViewById(R.id.validationIcon);
		validationMessage = (TextView) findViewById(R.id.validationMessage);
		container = findViewById(R.id.container);
		// When the container gains focus, focus is moved on to the edit field, so typing always
		// lands in the field.
		OnFocusChangeListener containerFocusChange = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ((editText != null) && hasFocus) {
					editText.requestFocus();
				}
			}
		};
		container.setOnFocusChangeListener(containerFocusChange);

		// These attribute objects are created once here and handed out by createViewAttribute, so
		// each binding name always maps to the same instance.
		textViewAttribute = new TextViewAttribute(editText, "text");
		messageViewAttribute = new TextViewAttribute(validationMessage, "message");
		iconViewAttribute = new SourceViewAttribute(validationIcon);
		messageColorViewAttribute = new TextColorViewAttribute(validationMessage);
		onKeyCommandEvent = new OnKeyViewEvent(editText);

		// Each TypedArray is recycled right after its loop and must not be read after that.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ui_widgets_ValidationEditText);
		final int n = a.getIndexCount();

		// getIndex returns the position within the styleable array, which the R.styleable
		// index constants name.
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.ui_widgets_ValidationEditText_android_hint:
				editText.setHint(a.getString(attr));
				break;
			case R.styleable.ui_widgets_ValidationEditText_android_digits:
				// The digits string becomes the set of characters the field accepts, replacing its
				// key listener.
				KeyListener numbersKeyListener = DigitsKeyListener.getInstance(a.getString(attr));
				editText.setKeyListener(numbersKeyListener);
				break;
			case R.styleable.ui_widgets_ValidationEditText_android_inputType:
				// -1 marks a missing value; only positive values are applied, so a value of 0 is
				// skipped as well.
				final int inputType = a.getInt(attr, -1);
				if (inputType > 0) {
					editText.setInputType(inputType);
				}
				break;
			default:
				break;
			}
		}
		a.recycle();

		// A second styleable supplies the keyboard action options.
		a = getContext().obtainStyledAttributes(attrs, R.styleable.ui_widgets_CommonActions);
		final int actionsSize = a.getIndexCount();

		for (int i = 0; i < actionsSize; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.ui_widgets_CommonActions_android_imeOptions: {
				// Same rule as for input type: only positive option values are set.
				final int imeOptions = a.getInt(attr, -1);
				if (imeOptions > 0) {
					editText.setImeOptions(imeOptions);
				}
			}
			break;
			case R.styleable.ui_widgets_CommonActions_android_imeActionLabel: {
				// The label comes from a string resource and is set with the field's current
				// action id, so only the label changes.
				final int resId = a.getResourceId(attr, -1);
				if (resId > 0) {
					editText.setImeActionLabel(getResources().getString(resId), editText.getImeActionId());
				}
			}
			break;
			default:
				break;
			}
		}
		a.recycle();

	}

	@Override
	public ViewAttribute<? extends View, ?> createViewAttribute(String attrName) {
		if (attrName.equals("text")) {
			return textViewAttribute;
		} else if (attrName.equals("messageText")) {
			return messageViewAttribute;
		} else if (attrName.equals("icon")) {
			return iconViewAttribute;
		} else if (attrName.equals("messageColor")) {
			return messageColorViewAttribute;
		} else if (attrName.equals("onKey")) {
			return onKeyCommandEvent;
		} else if (attrName.equals("onEditorAction")) {
			return editorEventAttribute;
		}
		return null;
	}

}
