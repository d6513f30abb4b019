// Stand-in for Android-Binding, written for this project (not the real library): an ImageView's image: a Bitmap, a
// Drawable, a drawable resource id, a Uri, or null (or 0) to clear it. One-way.
package gueei.binding.viewAttributes.imageView;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import gueei.binding.BindingType;
import gueei.binding.ViewAttribute;

public class SourceViewAttribute extends ViewAttribute<ImageView, Object> {
	public SourceViewAttribute(ImageView view) {
		super(Object.class, view, "source");
	}

	@Override
	public Object get() {
		return getView().getDrawable();
	}

	@Override
	protected void doSetAttributeValue(Object newValue) {
		ImageView view = getView();
		if (newValue instanceof Bitmap) view.setImageBitmap((Bitmap) newValue);
		else if (newValue instanceof Drawable) view.setImageDrawable((Drawable) newValue);
		else if (newValue instanceof Integer && (Integer) newValue != 0) view.setImageResource((Integer) newValue);
		else if (newValue instanceof Uri) view.setImageURI((Uri) newValue);
		else view.setImageDrawable(null);
	}

	@Override
	protected BindingType AcceptThisTypeAs(Class<?> type) {
		return BindingType.OneWay;
	}
}
