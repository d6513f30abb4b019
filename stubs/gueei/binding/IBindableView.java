// Stand-in for Android-Binding, written for this project (not the real library): a view that offers its own
// binding attributes; the binder asks it first and uses the standard attributes where it returns null.
package gueei.binding;

import android.view.View;

public interface IBindableView<T extends View & IBindableView<T>> {
	ViewAttribute<? extends View, ?> createViewAttribute(String attributeId);
}
