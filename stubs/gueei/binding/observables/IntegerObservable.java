// Stand-in for Android-Binding, written for this project (not the real library): an observable Integer.
package gueei.binding.observables;

import gueei.binding.Observable;

public class IntegerObservable extends Observable<Integer> {
	public IntegerObservable() {
		super(Integer.class);
	}

	public IntegerObservable(int initValue) {
		super(Integer.class, initValue);
	}
}
