/*
 * Lists eligible retailer details as EligibleRetailerItem rows. populate swaps in a new list, and
 * getView binds one entry per row, reusing recycled views.
 */
package com.alnotia.wallet.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alnotia.wallet.api.gson.exchange.EligibleRetailersDetails;
import com.alnotia.wallet.ui.widgets.exchange.EligibleRetailerItem;

import java.util.List;

public class EligibleRetailersAdapter extends ArrayAdapter<EligibleRetailersDetails> {

        public EligibleRetailersAdapter(Context context) {
                super(context, 0);
        }

        /**
         * Each call drops the previous retailers before adding the new ones, so the list reflects
         * only the latest set.
         */
        public void populate(List<EligibleRetailersDetails> retailers){
                clear();
                for (EligibleRetailersDetails retailer : retailers)
                {
                      add(retailer);
                }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                EligibleRetailersDetails retailer = getItem(position);
                EligibleRetailerItem eligibleRetailerItem = null;
                // A recycled view is reused and given the new entry through setRetailer.
                if (convertView == null) {
                    eligibleRetailerItem = new EligibleRetailerItem(getContext());
                } else {
                    eligibleRetailerItem = (EligibleRetailerItem) convertView;
                }
                // The view may still show a different retailer, so setRetailer is what makes the
                // row match this position.
                eligibleRetailerItem.setRetailer(retailer);
                return eligibleRetailerItem;
        }

}
