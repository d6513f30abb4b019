// Stand-in for Android-Binding, written for this project (not the real library): the standard binding attributes,
// used where a view offers none of its own under that name.
package gueei.binding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.text.Editable;
import android.text.TextWatcher;

import gueei.binding.viewAttributes.ViewEventAttribute;
import gueei.binding.viewAttributes.imageView.SourceViewAttribute;
import gueei.binding.viewAttributes.textView.TextColorViewAttribute;
import gueei.binding.viewAttributes.textView.TextViewAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class StandardAttributes {
	/** The button whose checked state the binder is setting; that change is not pushed back to the field. */
	private static CompoundButton settingChecked;
	private static final Map<AdapterView<?>, List<ViewAttribute<?, ?>>> selectionAttributes = new WeakHashMap<AdapterView<?>, List<ViewAttribute<?, ?>>>();

	static ViewAttribute<?, ?> create(final Context context, final View view, String name, final Object[] models) {
		if (name.equals("text") && view instanceof TextView) return new TextViewAttribute((TextView) view, name);
		if (name.equals("hint") && view instanceof TextView) return new OneWay(view, name) {
			protected void doSetAttributeValue(Object v) {
				((TextView) view).setHint(v == null ? null : v.toString());
			}
		};
		if (name.equals("textColor") && view instanceof TextView) return new TextColorViewAttribute((TextView) view);
		if (name.equals("source") && view instanceof ImageView) return new SourceViewAttribute((ImageView) view);
		if (name.equals("visibility")) return new OneWay(view, name) {
			protected void doSetAttributeValue(Object v) {
				view.setVisibility(v instanceof Integer ? (Integer) v : Boolean.TRUE.equals(v) ? View.VISIBLE : View.GONE);
			}
		};
		if (name.equals("enabled")) return new OneWay(view, name) {
			protected void doSetAttributeValue(Object v) {
				view.setEnabled(Boolean.TRUE.equals(v));
			}
		};
		if (name.equals("checked") && view instanceof CompoundButton) return new OneWay(view, name) {
			{
				// A tap pushes the new state back to the field (Boolean fields), unless the button's clicks run a
				// command (onClick), which then keeps the field itself.
				((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						if (button != settingChecked && !button.hasOnClickListeners()) notifyChanged();
					}
				});
			}

			public Object get() {
				return ((CompoundButton) view).isChecked();
			}

			protected BindingType AcceptThisTypeAs(Class<?> type) {
				return Boolean.class.equals(type) ? BindingType.TwoWay : BindingType.OneWay;
			}

			protected void doSetAttributeValue(Object v) {
				settingChecked = (CompoundButton) view;
				try {
					settingChecked.setChecked(Boolean.TRUE.equals(v));
				} finally {
					settingChecked = null;
				}
			}
		};
		if (name.equals("onClick")) return new ViewEventAttribute<View>(view, name) {
			protected void registerToListener(View v) {
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View clicked) {
						invokeCommand(clicked);
					}
				});
			}
		};
		if (name.equals("onItemClicked") && view instanceof AdapterView) return new ViewEventAttribute<AdapterView<?>>((AdapterView<?>) view, name) {
			protected void registerToListener(AdapterView<?> v) {
				v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
						invokeCommand(parent, item, position, id);
					}
				});
			}
		};
		if (name.equals("onTextChanged") && view instanceof TextView) return new ViewEventAttribute<TextView>((TextView) view, name) {
			protected void registerToListener(final TextView v) {
				v.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void afterTextChanged(Editable s) {
						invokeCommand(v, s.toString());
					}
				});
			}
		};
		if (name.equals("adapter") && view instanceof AdapterView) return new OneWay(view, name) {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			protected void doSetAttributeValue(Object v) {
				((AdapterView) view).setAdapter((Adapter) v);
			}
		};
		if (name.equals("itemSource") && view instanceof AdapterView) return new OneWay(view, name) {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			protected void doSetAttributeValue(Object v) {
				List<Object> items = v instanceof List ? new ArrayList<Object>((List) v)
						: v instanceof Object[] ? Arrays.asList((Object[]) v) : new ArrayList<Object>();
				AdapterView adapterView = (AdapterView) view;
				int position = adapterView.getSelectedItemPosition();
				boolean spinner = view instanceof AbsSpinner;
				ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context,
						spinner ? android.R.layout.simple_spinner_item : android.R.layout.simple_list_item_1, items);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adapterView.setAdapter(adapter);
				if (position >= 0 && position < items.size()) adapterView.setSelection(position);
			}
		};
		if (name.equals("selectedPosition") && view instanceof AdapterView) return selection(new ViewAttribute<AdapterView<?>, Integer>(Integer.class, (AdapterView<?>) view, name) {
			public Integer get() {
				return getView().getSelectedItemPosition();
			}

			protected void doSetAttributeValue(Object v) {
				if (v instanceof Integer && (Integer) v >= 0 && getView().getAdapter() != null && (Integer) v < getView().getAdapter().getCount()) {
					getView().setSelection((Integer) v);
				}
			}
		});
		if (name.equals("selectedItem") && view instanceof AdapterView) return selection(new ViewAttribute<AdapterView<?>, Object>(Object.class, (AdapterView<?>) view, name) {
			public Object get() {
				return getView().getSelectedItem();
			}

			protected void doSetAttributeValue(Object v) {
				Adapter adapter = getView().getAdapter();
				for (int i = 0; v != null && adapter != null && i < adapter.getCount(); i++) {
					if (v.toString().equals(String.valueOf(adapter.getItem(i)))) {
						getView().setSelection(i);
						return;
					}
				}
			}
		});
		if (name.equals("layoutId") && view instanceof ViewGroup) return new OneWay(view, name) {
			protected void doSetAttributeValue(Object v) {
				ViewGroup container = (ViewGroup) view;
				container.removeAllViews();
				if (v instanceof Integer && (Integer) v != 0) {
					Binder.InflateResult result = Binder.inflateView(context, (Integer) v, container, false);
					container.addView(result.rootView);
					Binder.bindView(context, result, models);
				}
			}
		};
		return null;
	}

	/** Selection attributes share one listener per view and push the selection to the model. */
	private static ViewAttribute<?, ?> selection(ViewAttribute<AdapterView<?>, ?> attr) {
		AdapterView<?> view = attr.getView();
		List<ViewAttribute<?, ?>> attrs = selectionAttributes.get(view);
		if (attrs == null) {
			final List<ViewAttribute<?, ?>> listeners = attrs = new ArrayList<ViewAttribute<?, ?>>();
			selectionAttributes.put(view, attrs);
			view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
					for (ViewAttribute<?, ?> a : listeners) a.notifyChanged();
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		attrs.add(attr);
		return attr;
	}

	/** A one-way attribute: the model sets the view, the view never writes back. */
	private abstract static class OneWay extends ViewAttribute<View, Object> {
		OneWay(View view, String name) {
			super(Object.class, view, name);
		}

		public Object get() {
			return null;
		}

		protected BindingType AcceptThisTypeAs(Class<?> type) {
			return BindingType.OneWay;
		}
	}
}
