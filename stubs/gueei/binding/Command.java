// Stand-in for Android-Binding, written for this project (not the real library): an action bound to a view event.
package gueei.binding;

import android.view.View;

public abstract class Command {
	public abstract void Invoke(View view, Object... args);
}
