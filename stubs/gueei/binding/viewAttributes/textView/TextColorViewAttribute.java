// Stand-in for Android-Binding, written for this project (not the real library): a TextView's text colour (an Integer
// colour value), one-way.
package gueei.binding.viewAttributes.textView;

import android.widget.TextView;

import gueei.binding.BindingType;
import gueei.binding.ViewAttribute;

public class TextColorViewAttribute extends ViewAttribute<TextView, Integer> {
	public TextColorViewAttribute(TextView view) {
		super(Integer.class, view, "textColor");
	}

	@Override
	public Integer get() {
		return getView().getCurrentTextColor();
	}

	@Override
	protected void doSetAttributeValue(Object newValue) {
		if (newValue instanceof Integer) getView().setTextColor((Integer) newValue);
	}

	@Override
	protected BindingType AcceptThisTypeAs(Class<?> type) {
		return BindingType.OneWay;
	}
}
