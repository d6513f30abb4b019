/*
 * Horizontally scrolling strip of feature tiles driven by a bound "features" Set of integer codes.
 * The constructor creates an inner LinearLayout and a fixed table that maps each of the five codes
 * to an icon and a text resource. When a Set is bound, the container is cleared and rebuilt with
 * one inflated tile per code, in the Set's iteration order, with an inflated separator between
 * neighbouring tiles.
 */
package com.alnotia.wallet.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnotia.wallet.R;

import gueei.binding.BindingType;
import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;

import java.util.HashMap;
import java.util.Set;

public class Features extends HorizontalScrollView implements
		IBindableView<Features> {
	/**
	 * Holds the two resource ids one tile needs.
	 */
	private class FeatureItemData {
		public int imageResourceId;
		public int textResourceId;
	}

	/**
	 * These codes are the only keys in featuresData. A bound code outside them has no entry, so
	 * filling that tile would dereference null.
	 */
	public static final int FEATURE_LOST_STOLEN = 0x01;
	public static final int FEATURE_USE_ONLINE = 0x02;
	public static final int FEATURE_USE_IN_STORE = 0x03;
	public static final int FEATURE_AUTOMATED_BALANCE_BOTTOM = 0x04;
	public static final int FEATURE_HAS_OFFERS = 0x05;

	private LayoutInflater mLayoutInflater;
	private HashMap<Integer, FeatureItemData> featuresData;
	private LinearLayout featuresContainer;

	public Features(Context context, AttributeSet attrs) {
		super(context, attrs);
		featuresContainer = new LinearLayout(context);
		featuresContainer.setGravity(Gravity.CENTER_VERTICAL);
		// The LinearLayout is the scroll view's single child, and every tile and separator goes
		// inside it.
		addView(featuresContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mLayoutInflater = LayoutInflater.from(context);
		initFeaturesData();
	}

	/**
	 * Lint would suggest a SparseArray for Integer keys; a HashMap is kept.
	 */
	@SuppressLint("UseSparseArrays")
	private void initFeaturesData() {
		// Each code gets a fresh FeatureItemData, so the entries never share one mutable object.
		featuresData = new HashMap<Integer, FeatureItemData>();
		FeatureItemData data = new FeatureItemData();
		data.imageResourceId = R.drawable.lock_icon;
		data.textResourceId = R.string.add_card_feature_lost_stolen;
		featuresData.put(FEATURE_LOST_STOLEN, data);

		data = new FeatureItemData();
		data.imageResourceId = R.drawable.online_icon;
		data.textResourceId = R.string.add_card_feature_use_online;
		featuresData.put(FEATURE_USE_ONLINE, data);

		data = new FeatureItemData();
		data.imageResourceId = R.drawable.store_icon;
		data.textResourceId = R.string.add_card_feature_use_in_store;
		featuresData.put(FEATURE_USE_IN_STORE, data);

		data = new FeatureItemData();
		data.imageResourceId = R.drawable.ic_automated_balance;
		data.textResourceId = R.string.add_card_feature_automated_balance;
		featuresData.put(FEATURE_AUTOMATED_BALANCE_BOTTOM, data);

		data = new FeatureItemData();
		data.imageResourceId = R.drawable.offers_icon;
		data.textResourceId = R.string.add_card_feature_has_offers;
		featuresData.put(FEATURE_HAS_OFFERS, data);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public ViewAttribute<? extends View, ?> createViewAttribute(String attribute) {
		if (attribute.equals("features")) {
			return features;
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	private ViewAttribute<Features, Set> features = new ViewAttribute<Features, Set>(Set.class, this, "features") {
		@SuppressWarnings("unchecked")
		@Override
		protected void doSetAttributeValue(Object newValue) {
			// A null value is ignored, so the previously built tiles stay.
			if (newValue != null) {
				Set<Integer> features = (Set<Integer>) newValue;
				// Clearing first makes a rebind replace the tiles instead of appending to them.
				featuresContainer.removeAllViews();

				// Zero width with weight 1 makes the tiles share the container's width equally by
				// weight.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						0, LayoutParams.WRAP_CONTENT, 1);

				Resources resources = getContext().getResources();
				LinearLayout.LayoutParams separatorLLP = new LinearLayout.LayoutParams(
						resources.getDimensionPixelSize(
								R.dimen.features_gallery_separator_width),
						LayoutParams.MATCH_PARENT);
				// One dimension is used as the margin on all four sides of every separator.
				int separatorMargin = resources.getDimensionPixelSize(
						R.dimen.features_gallery_separator_margin);
				separatorLLP.rightMargin = separatorMargin;
				separatorLLP.leftMargin = separatorMargin;
				separatorLLP.topMargin = separatorMargin;
				separatorLLP.bottomMargin = separatorMargin;

				// A separator is added before every tile except the first, so n codes give n-1
				// separators. For example, {1, 2, 3} yields tile, separator, tile, separator,
				// tile.
				boolean firstFeature = true;
				for (Integer feature : features) {
					if (!firstFeature) {
						View separator = mLayoutInflater.inflate(
								R.layout.feature_gallery_separator, null);
						featuresContainer.addView(separator, separatorLLP);
					}
					firstFeature = false;

					View featureView = mLayoutInflater.inflate(
							R.layout.feature_gallery_item, null);
					TextView textView = (TextView) featureView
							.findViewById(R.id.textView);
					ImageView imageView = (ImageView) featureView
							.findViewById(R.id.imageView);

					FeatureItemData featureData = featuresData.get(feature);
					textView.setText(featureData.textResourceId);
					imageView.setImageResource(featureData.imageResourceId);

					featuresContainer.addView(featureView, llp);
				}
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public Set<Integer> get() {
			// The binding is one-way, so the value is never read back and this returns null.
			return null;
		}

		@Override
		protected BindingType AcceptThisTypeAs(Class<?> arg0) {
			return BindingType.OneWay;
		}
	};
}
