// Stand-in for Android-Binding, written for this project (not the real library): one bindable property of a view.
// The binder pushes model values in through doSetAttributeValue; notifyChanged() pushes the view's value back to
// the model (TwoWay only), except while the binder itself is setting the value.
package gueei.binding;

import android.view.View;

import java.util.Collection;

public abstract class ViewAttribute<Tv extends View, T> extends Observable<T> {
	private final Tv view;
	private boolean setting;

	public ViewAttribute(Class<T> type, Tv view, String attributeName) {
		super(type);
		this.view = view;
	}

	public Tv getView() {
		return view;
	}

	@Override
	public abstract T get();

	protected abstract void doSetAttributeValue(Object newValue);

	protected BindingType AcceptThisTypeAs(Class<?> type) {
		return BindingType.TwoWay;
	}

	@Override
	protected void doSetValue(T newValue, Collection<Object> initiators) {
		_setObject(newValue, initiators);
	}

	@Override
	public void _setObject(Object newValue, Collection<Object> initiators) {
		setting = true;
		try {
			doSetAttributeValue(newValue);
		} finally {
			setting = false;
		}
	}

	@Override
	public void notifyChanged(Collection<Object> initiators) {
		if (!setting) super.notifyChanged(initiators);
	}
}
