/*
 * A Button with a one-way bindable "htmlText" attribute that renders the bound value as HTML. A
 * String is parsed directly, and an Integer is read as a string resource id first.
 */
package com.alnotia.wallet.ui.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import gueei.binding.BindingType;
import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;

public class CustomBindableButton extends Button implements
		IBindableView<CustomBindableButton> {

	public CustomBindableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomBindableButton(Context context) {
		super(context);
	}

	public CustomBindableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public ViewAttribute<? extends View, ?> createViewAttribute(String attribute) {
		// Only "htmlText" is supplied here; for any other name this returns null.
		if (attribute.equals("htmlText")) {
			return htmlTextViewAttribute;
		}
		return null;
	}

	private ViewAttribute<CustomBindableButton, Object> htmlTextViewAttribute = new ViewAttribute<CustomBindableButton, Object>(
			Object.class, this, "htmlText") {
		@Override
		protected void doSetAttributeValue(Object newValue) {
			// A null value, or any type other than String or Integer, is ignored and the current
			// text stays.
			if (newValue != null) {
				if (newValue instanceof String) {
					setText(Html.fromHtml((String) newValue));
				}
				else if (newValue instanceof Integer) {
					setText(Html.fromHtml(
							getResources().getString((Integer) newValue)));
				}
			}
		}

		@Override
		protected BindingType AcceptThisTypeAs(Class<?> arg0) {
			// Values only flow from the model into the view, whatever the source type; get()
			// returns null.
			return BindingType.OneWay;
		}

		@Override
		public Object get() {
			return null;
		}
	};
}
