// Stand-in for Android-Binding, written for this project (not the real library): inflates layouts, reading each
// view's attributes in the namespace http://www.gueei.com/android-binding/, and binds them to view-model fields.
// An attribute names what it binds on the view (the view's own createViewAttribute first, then the standard ones in
// StandardAttributes); its value names a field of the model: public (inherited too) or declared, on any class
// (setAccessible), dotted paths allowed. An observable field binds live; any other non-null field is a constant.
package gueei.binding;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Binder {
	public static final String BINDING_NAMESPACE = "http://www.gueei.com/android-binding/";
	private static final String[] WIDGET_PREFIXES = { "android.widget.", "android.webkit.", "android.app.", "android.view." };
	private static final Object NOT_FOUND = new Object();
	private static Application application;

	/** One inflation's views that carry binding attributes; each inflation binds only its own views. */
	public static class InflateResult {
		public View rootView;
		final ArrayList<View> processedViews = new ArrayList<View>();
		final Map<View, Map<String, String>> attributes = new HashMap<View, Map<String, String>>();
	}

	public static void init(Application app) {
		application = app;
	}

	public static Application getApplication() {
		return application;
	}

	public static InflateResult inflateView(Context context, int layoutId, ViewGroup parent, boolean attachToRoot) {
		if (application == null && context.getApplicationContext() instanceof Application) {
			application = (Application) context.getApplicationContext();
		}
		final InflateResult result = new InflateResult();
		final LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
		inflater.setFactory2(new LayoutInflater.Factory2() {
			public View onCreateView(View parent, String name, Context viewContext, AttributeSet attrs) {
				Map<String, String> bindings = new LinkedHashMap<String, String>();
				for (int i = 0; i < attrs.getAttributeCount(); i++) {
					String attr = attrs.getAttributeName(i);
					String value = attrs.getAttributeValue(BINDING_NAMESPACE, attr);
					if (value != null && !bindings.containsKey(attr)) bindings.put(attr, value.trim());
				}
				if (bindings.isEmpty()) return null; // the inflater makes views without bindings itself
				View view = null;
				for (String prefix : name.indexOf('.') < 0 ? WIDGET_PREFIXES : new String[] { null }) {
					try {
						view = inflater.createView(viewContext, name, prefix, attrs);
						break;
					} catch (ClassNotFoundException e) {
						// try the next package
					}
				}
				if (view != null) {
					result.processedViews.add(view);
					result.attributes.put(view, bindings);
				}
				return view;
			}

			public View onCreateView(String name, Context viewContext, AttributeSet attrs) {
				return onCreateView(null, name, viewContext, attrs);
			}
		});
		result.rootView = inflater.inflate(layoutId, parent, attachToRoot);
		return result;
	}

	/** Binds the inflated views to the models; each path resolves on the first model that has it. */
	public static View bindView(Context context, InflateResult result, Object... models) {
		for (View view : result.processedViews) {
			Map<String, String> bindings = result.attributes.get(view);
			// the data (adapter, itemSource) goes first, so selections bound after it are kept
			for (String first : new String[] { "adapter", "itemSource" }) {
				if (bindings.containsKey(first)) bindAttribute(context, view, first, bindings.get(first), models);
			}
			for (Map.Entry<String, String> e : bindings.entrySet()) {
				if (!e.getKey().equals("adapter") && !e.getKey().equals("itemSource")) {
					bindAttribute(context, view, e.getKey(), e.getValue(), models);
				}
			}
		}
		return result.rootView;
	}

	private static void bindAttribute(Context context, View view, String name, String path, Object[] models) {
		// NOT(path): the library's converter that binds the negation of a boolean field
		boolean not = path.startsWith("NOT(") && path.endsWith(")");
		if (not) path = path.substring(4, path.length() - 1).trim();
		Object source = NOT_FOUND;
		for (int i = 0; i < models.length && source == NOT_FOUND; i++) source = resolve(models[i], path);
		if (source == NOT_FOUND) {
			throw new IllegalArgumentException("binding:" + name + "=\"" + path + "\": no such field in the view model");
		}
		if (not) source = not(source);
		ViewAttribute<?, ?> attr = null;
		if (view instanceof IBindableView) attr = ((IBindableView<?>) view).createViewAttribute(name);
		if (attr == null) attr = StandardAttributes.create(context, view, name, models);
		if (attr == null) {
			throw new IllegalArgumentException("binding:" + name + " is not an attribute of " + view.getClass().getName());
		}
		connect(attr, source);
	}

	/** The negation of a Boolean field: live for an observable, else a constant. */
	private static Object not(final Object source) {
		if (!(source instanceof IObservable)) return !Boolean.TRUE.equals(source);
		return new DependentObservable<Boolean>(Boolean.class, (IObservable<?>) source) {
			public Boolean calculateValue(Object... values) {
				return !Boolean.TRUE.equals(values[0]);
			}
		};
	}

	private static Object resolve(Object model, String path) {
		Object current = model;
		for (String part : path.split("\\.")) {
			if (current instanceof IObservable) current = ((IObservable<?>) current).get();
			if (current == null) return NOT_FOUND;
			Field field = findField(current.getClass(), part);
			if (field == null) return NOT_FOUND;
			try {
				field.setAccessible(true);
				current = field.get(current);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return current;
	}

	private static Field findField(Class<?> type, String name) {
		try {
			return type.getField(name);
		} catch (NoSuchFieldException e) {
			for (Class<?> c = type; c != null; c = c.getSuperclass()) {
				try {
					return c.getDeclaredField(name);
				} catch (NoSuchFieldException notHere) {
					// look in the superclass
				}
			}
			return null;
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void connect(final ViewAttribute attr, Object source) {
		if (source == null) return; // a field left null (e.g. an optional command) binds nothing
		if (!(source instanceof IObservable)) {
			attr._setObject(source, new ArrayList<Object>());
			return;
		}
		final IObservable obs = (IObservable) source;
		obs.subscribe(new Observer() {
			public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
				if (!initiators.contains(attr)) attr._setObject(obs.get(), initiators);
			}
		});
		if (attr.AcceptThisTypeAs(obs.getType()) == BindingType.TwoWay) {
			attr.subscribe(new Observer() {
				public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
					if (initiators.contains(obs)) return;
					Object value;
					try {
						value = Observable.convert(attr.get(), obs.getType());
					} catch (RuntimeException e) {
						return; // a value the field's type cannot take (e.g. non-numeric text) leaves the field as it is
					}
					obs._setObject(value, initiators);
				}
			});
		}
		attr._setObject(obs.get(), new ArrayList<Object>());
	}
}
