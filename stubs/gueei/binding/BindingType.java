// Stand-in for Android-Binding, written for this project (not the real library): the direction of one binding.
package gueei.binding;

public enum BindingType {
	TwoWay, OneWay
}
