/*
 * Shows a gallery of a product line's card back images. The product line comes from the
 * EXTRA_PRODUCT_LINE intent extra, and a small view model binds the images to the card_gallery
 * layout.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.os.Bundle;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.gson.product.ProductImage;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.ui.adapters.CardGalleryAdapter;

import java.util.ArrayList;

public class CardGalleryActivity extends BaseActivity {
	private static final String TAG = CardGalleryActivity.class.getName();

	private CardGalleryViewModel vM;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ProductLine productLine = (ProductLine)getIntent().getSerializableExtra("EXTRA_PRODUCT_LINE");
		
		// Without the extra, no layout is bound.
		if (productLine != null) {
			vM = new CardGalleryViewModel(this, productLine);
			
			setAndBindRootView(R.layout.card_gallery, vM);
		}
	}

	@Override
	protected void loadFeedbackListeners() {
		
	}

	private class CardGalleryViewModel {
		private Context mContext;
		public CardGalleryAdapter imagesAdapter;
		
		public CardGalleryViewModel(Context context, ProductLine productLine) {
			this.mContext = context;
			
			ArrayList<String> imageUrls = new ArrayList<String>();
			// Entries without a back image URL are skipped, so the adapter may get fewer URLs than
			// there are images, or none.
			for (ProductImage productImage : productLine.details.defaultProductImages) {
				if (productImage.backImage != null) {
					imageUrls.add(productImage.backImage);
				}
			}
			
			imagesAdapter = new CardGalleryAdapter(context, imageUrls, productLine.getEntityId());
		}
	}

}
