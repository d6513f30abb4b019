// Stand-in for Android-Binding, written for this project (not the real library): a view event bound to a Command; the
// subclass hooks the view's listener in registerToListener, called from this constructor.
package gueei.binding.viewAttributes;

import android.view.View;

import gueei.binding.BindingType;
import gueei.binding.Command;
import gueei.binding.ViewAttribute;

public abstract class ViewEventAttribute<T extends View> extends ViewAttribute<T, Command> {
	private Command command;

	public ViewEventAttribute(T view, String attributeName) {
		super(Command.class, view, attributeName);
		registerToListener(view);
	}

	protected abstract void registerToListener(T view);

	/** Runs the bound command, if any. */
	public void invokeCommand(View view, Object... args) {
		if (command != null) command.Invoke(view, args);
	}

	@Override
	public Command get() {
		return command;
	}

	@Override
	protected void doSetAttributeValue(Object newValue) {
		command = newValue instanceof Command ? (Command) newValue : null;
	}

	@Override
	protected BindingType AcceptThisTypeAs(Class<?> type) {
		return BindingType.OneWay;
	}
}
