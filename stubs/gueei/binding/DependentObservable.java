// Stand-in for Android-Binding, written for this project (not the real library): a value computed from other
// observables. Any dependent's change marks it stale and notifies; get() recomputes from the dependents' current
// values, and an exception from calculateValue keeps the old value.
package gueei.binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class DependentObservable<T> extends Observable<T> implements Observer {
	private final List<IObservable<?>> dependents = new ArrayList<IObservable<?>>();
	private boolean dirty = true;

	public DependentObservable(Class<T> type, IObservable<?>... dependents) {
		super(type);
		addDependents(dependents);
	}

	public abstract T calculateValue(Object... values) throws Exception;

	public void addDependents(IObservable<?>... more) {
		for (IObservable<?> d : more) {
			dependents.add(d);
			d.subscribe(this);
		}
		onPropertyChanged(null, new ArrayList<Object>());
	}

	@Override
	public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
		dirty = true;
		if (initiators.contains(this)) return;
		initiators.add(this);
		notifyChanged(initiators);
	}

	@Override
	public T get() {
		if (dirty) {
			dirty = false;
			Object[] values = new Object[dependents.size()];
			for (int i = 0; i < values.length; i++) values[i] = dependents.get(i).get();
			try {
				doSetValue(calculateValue(values), new ArrayList<Object>());
			} catch (Exception e) {
				// the library keeps the last value when the calculation fails
			}
		}
		return super.get();
	}
}
