// Stand-in for Android-Binding, written for this project (not the real library): a view's key events; the command gets
// (view, Integer keyCode, KeyEvent) and the key is not consumed.
package gueei.binding.viewAttributes.view;

import android.view.KeyEvent;
import android.view.View;

import gueei.binding.viewAttributes.ViewEventAttribute;

public class OnKeyViewEvent extends ViewEventAttribute<View> {
	public OnKeyViewEvent(View view) {
		super(view, "onKey");
	}

	@Override
	protected void registerToListener(View view) {
		view.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				invokeCommand(v, keyCode, event);
				return false;
			}
		});
	}
}
