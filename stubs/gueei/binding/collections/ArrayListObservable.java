// Stand-in for Android-Binding, written for this project (not the real library): an observable list; setArray replaces
// the items and notifies (the binder's itemSource rebuilds the view's adapter).
package gueei.binding.collections;

import gueei.binding.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ArrayListObservable<T> extends Observable<List> {
	public ArrayListObservable(Class<T> elementType) {
		super(List.class, new ArrayList<T>());
	}

	public void setArray(T[] items) {
		set(new ArrayList<T>(Arrays.asList(items)));
	}
}
