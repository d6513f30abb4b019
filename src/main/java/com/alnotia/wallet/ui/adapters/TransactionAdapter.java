/*
 * Shows transactions as TransactionItemView rows, reusing a recycled view when possible and
 * refreshing it through update with the item at that position.
 */
package com.alnotia.wallet.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alnotia.wallet.api.rest.bliss.dao.BlissTransaction;
import com.alnotia.wallet.ui.widgets.TransactionItemView;

import java.util.List;

public class TransactionAdapter extends ArrayAdapter<BlissTransaction> {

    public TransactionAdapter(Context context, List<BlissTransaction> objects) {
        // Resource id 0 is passed because getView builds TransactionItemView directly and never
        // inflates a layout.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionItemView transView;
        if (convertView == null) {
            transView = new TransactionItemView(getContext());
        } else {
            transView = (TransactionItemView) convertView;
        }
        transView.update(getItem(position));
        return transView;
    }

}
