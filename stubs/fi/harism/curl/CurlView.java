/*
 * Stand-in for harism's page-curl renderer (fi.harism.curl.CurlView, in the fork this app used),
 * not the real library: a plain View, no OpenGL and no curl animation. Once it has a size it asks
 * the PageProvider for the current page and draws that page's front (its texture, else its
 * colour). Each tap turns to the next page; a tap on the last page calls onEndReached().
 */
package fi.harism.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class CurlView extends View {

	public interface PageProvider {
		int getPageCount();

		void updatePage(CurlPage page, int width, int height, int index);

		void onEndReached();
	}

	private PageProvider pageProvider;
	private int currentIndex;
	private CurlPage page;

	public CurlView(Context context) {
		super(context);
		setClickable(true);
	}

	public void setPageProvider(PageProvider pageProvider) {
		this.pageProvider = pageProvider;
		loadPage();
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
		loadPage();
	}

	/** There is no separate surface here; drawn as a normal view, on top of what it was added over. */
	public void setZOrderOnTop(boolean onTop) {
		if (onTop) {
			bringToFront();
		}
	}

	/** No render thread to resume. */
	public void onResume() {
	}

	/** No render thread to pause. */
	public void onPause() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		loadPage();
	}

	private void loadPage() {
		page = null;
		if (pageProvider != null && getWidth() > 0 && getHeight() > 0
				&& currentIndex < pageProvider.getPageCount()) {
			page = new CurlPage();
			pageProvider.updatePage(page, getWidth(), getHeight(), currentIndex);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	/** A tap turns the page; after the last one the provider is told the end was reached. */
	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (pageProvider != null && currentIndex < pageProvider.getPageCount()) {
			currentIndex++;
			loadPage();
			if (currentIndex == pageProvider.getPageCount()) {
				pageProvider.onEndReached();
			}
		}
		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (page == null) {
			return;
		}
		Bitmap texture = page.getTexture(CurlPage.SIDE_FRONT);
		if (texture != null) {
			canvas.drawBitmap(texture, null, new Rect(0, 0, getWidth(), getHeight()), null);
		} else {
			canvas.drawColor(page.getColor(CurlPage.SIDE_FRONT));
		}
	}
}
