/*
 * Feeds a gallery-style list with one URL-loading image view per string item, reusing a recycled
 * view when the list provides one. Every image loads with the single product line id given at
 * construction.
 */
package com.alnotia.wallet.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alnotia.wallet.ui.widgets.UrlLoadingImageView;

import java.util.List;

public class CardGalleryAdapter extends ArrayAdapter<String> {

    private String productLineId;

    public CardGalleryAdapter(Context context, List<String> objects, String productLineId) {
        // Resource id 0 is passed because getView builds its own views and never inflates a layout
        // resource.
        super(context, 0, objects);
        this.productLineId = productLineId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UrlLoadingImageView imageView = null;
        if (convertView == null) {
            imageView = new UrlLoadingImageView(getContext());
        } else {
            imageView = (UrlLoadingImageView) convertView;
        }
        // Each item string is passed to loadUrlImage together with the shared product line id.
        imageView.loadUrlImage(getItem(position), productLineId);
        return imageView;
    }

}
