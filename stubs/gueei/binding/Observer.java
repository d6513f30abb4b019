// Stand-in for Android-Binding, written for this project (not the real library): a subscriber to an IObservable.
package gueei.binding;

import java.util.Collection;

public interface Observer {
	/** initiators holds every object the change has already passed through, so loops stop. */
	void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators);
}
