// Stand-in for Android-Binding, written for this project (not the real library): an observable String.
package gueei.binding.observables;

import gueei.binding.Observable;

public class StringObservable extends Observable<String> {
	public StringObservable() {
		super(String.class);
	}

	public StringObservable(String initValue) {
		super(String.class, initValue);
	}
}
