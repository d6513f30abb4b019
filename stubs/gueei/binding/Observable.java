// Stand-in for Android-Binding, written for this project (not the real library): a value holder that notifies its
// subscribers on every set, through the overridable doSetValue.
package gueei.binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Observable<T> implements IObservable<T> {
	private final Class<T> type;
	private final List<Observer> observers = new ArrayList<Observer>();
	private T mValue;

	public Observable(Class<T> type) {
		this.type = type;
	}

	/** The initial value is stored directly: doSetValue overrides may need fields that are not yet set. */
	public Observable(Class<T> type, T initValue) {
		this(type);
		mValue = initValue;
	}

	public T get() {
		return mValue;
	}

	public void set(T newValue) {
		set(newValue, new ArrayList<Object>());
	}

	public void set(T newValue, Collection<Object> initiators) {
		if (initiators.contains(this)) return;
		doSetValue(newValue, initiators);
		initiators.add(this);
		notifyChanged(initiators);
	}

	protected void doSetValue(T newValue, Collection<Object> initiators) {
		mValue = newValue;
	}

	@SuppressWarnings("unchecked")
	public void _setObject(Object newValue, Collection<Object> initiators) {
		set((T) convert(newValue, type), initiators);
	}

	public Class<T> getType() {
		return type;
	}

	public void subscribe(Observer observer) {
		if (!observers.contains(observer)) observers.add(observer);
	}

	public void notifyChanged() {
		List<Object> initiators = new ArrayList<Object>();
		initiators.add(this);
		notifyChanged(initiators);
	}

	public void notifyChanged(Collection<Object> initiators) {
		for (Observer o : new ArrayList<Observer>(observers)) {
			o.onPropertyChanged(this, new ArrayList<Object>(initiators));
		}
	}

	/** Text becomes an immutable String; numbers and booleans are parsed from text; else ClassCastException. */
	static Object convert(Object value, Class<?> type) {
		if (value == null) return null;
		if (value instanceof CharSequence && (type == String.class || type == CharSequence.class)) return value.toString();
		if (type.isInstance(value)) return value;
		if (type == String.class) return value.toString();
		if (type == Integer.class) return Integer.valueOf(value.toString().trim());
		if (type == Boolean.class) return Boolean.valueOf(value.toString().trim());
		throw new ClassCastException(value.getClass().getName() + " is not a " + type.getName());
	}
}
