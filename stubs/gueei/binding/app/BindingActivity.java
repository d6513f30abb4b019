// Stand-in for Android-Binding, written for this project (not the real library): an Activity whose content is a layout
// inflated and bound to view models by the Binder.
package gueei.binding.app;

import android.app.Activity;
import android.view.View;

import gueei.binding.Binder;

public class BindingActivity extends Activity {
	private View rootView;

	/** Inflates layoutId, binds each model (a path resolves on the first model that has it), and shows it. */
	protected View setAndBindRootView(int layoutId, Object... models) {
		if (rootView != null) throw new IllegalStateException("The root view is already bound");
		Binder.InflateResult result = Binder.inflateView(this, layoutId, null, false);
		rootView = Binder.bindView(this, result, models);
		setContentView(rootView);
		return rootView;
	}
}
