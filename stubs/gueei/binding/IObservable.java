// Stand-in for Android-Binding, written for this project (not the real library): a value that tells subscribers when it changes.
package gueei.binding;

import java.util.Collection;

public interface IObservable<T> {
	T get();

	void set(T newValue);

	void set(T newValue, Collection<Object> initiators);

	/** Sets a value of any type, converting text and numbers to this observable's type. */
	void _setObject(Object newValue, Collection<Object> initiators);

	Class<T> getType();

	void subscribe(Observer observer);

	void notifyChanged(Collection<Object> initiators);
}
