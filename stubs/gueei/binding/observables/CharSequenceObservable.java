// Stand-in for Android-Binding, written for this project (not the real library): an observable CharSequence.
package gueei.binding.observables;

import gueei.binding.Observable;

public class CharSequenceObservable extends Observable<CharSequence> {
	public CharSequenceObservable(CharSequence initValue) {
		super(CharSequence.class, initValue);
	}
}
