// Stand-in for Android-Binding, written for this project (not the real library): a TextView's text. Model values are
// shown as text (null as empty); every edit pushes the text back to a text-typed model field.
package gueei.binding.viewAttributes.textView;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import gueei.binding.BindingType;
import gueei.binding.ViewAttribute;

public class TextViewAttribute extends ViewAttribute<TextView, CharSequence> {
	public TextViewAttribute(TextView view, String attributeName) {
		super(CharSequence.class, view, attributeName);
		// pushed in onTextChanged, so the model holds the new text before any afterTextChanged listener runs
		view.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				notifyChanged();
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public CharSequence get() {
		return getView().getText();
	}

	@Override
	protected void doSetAttributeValue(Object newValue) {
		CharSequence text = newValue == null ? "" : newValue instanceof CharSequence ? (CharSequence) newValue : newValue.toString();
		if (!TextUtils.equals(getView().getText(), text)) getView().setText(text);
	}

	@Override
	protected BindingType AcceptThisTypeAs(Class<?> type) {
		return type != null && CharSequence.class.isAssignableFrom(type) ? BindingType.TwoWay : BindingType.OneWay;
	}
}
