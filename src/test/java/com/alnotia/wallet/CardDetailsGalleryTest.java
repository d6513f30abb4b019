/*
 * Checks that the card gallery opened from a retailer's add-card form shows one picture for the
 * product line, stored under that line's folder and then displayed. The line is touched on the
 * server first, the gallery is measured and laid out so it has rows, and background work is run so
 * the download happens. Only then are the file and the row's image checked.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.alnotia.wallet.activities.CardGalleryActivity;
import com.alnotia.wallet.util.cache.FileDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The card gallery (issue 10), opened from the add-card form of a retailer. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailsGalleryTest extends AddCardBaseTest {

	@Test
	public void galleryShowsTheProductLinesCardPicturesDownloadedIntoItsFolder() throws Exception {
		server.state.touchProductLine("PL1001");
		Activity gallery = click(retailerForm("Coffee House"), R.id.showCardInfo);
		assertTrue(gallery instanceof CardGalleryActivity);

		Gallery pictures = (Gallery) gallery.findViewById(R.id.cardGallery);
		assertEquals(1, pictures.getAdapter().getCount());
		// A Gallery builds its child rows during layout, so without this measure and layout
		// getChildAt(0) would have no row to read.
		pictures.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		pictures.layout(0, 0, 480, 400);
		TestHost.runServices();

		File folder = new FileDecoder().getProductLineFolder("PL1001");
		File picture = new FileDecoder().getFile(folder, "https://images.store.example/img/pl/PL1001/back.png");
		assertTrue(picture.length() > 0);
		ImageView image = (ImageView) pictures.getChildAt(0).findViewById(R.id.imageView);
		// The picture is decoded by an AsyncTask on a worker thread.
		awaitPhoto(image, 0xFFA0522D);
		assertEquals(View.INVISIBLE, pictures.getChildAt(0).findViewById(R.id.progressBar).getVisibility());
	}
}
