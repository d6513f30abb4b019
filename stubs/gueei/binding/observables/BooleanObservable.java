// Stand-in for Android-Binding, written for this project (not the real library): an observable Boolean.
package gueei.binding.observables;

import gueei.binding.Observable;

public class BooleanObservable extends Observable<Boolean> {
	public BooleanObservable() {
		super(Boolean.class);
	}

	public BooleanObservable(boolean initValue) {
		super(Boolean.class, initValue);
	}
}
