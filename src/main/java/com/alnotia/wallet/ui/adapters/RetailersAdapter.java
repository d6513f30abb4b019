/*
 * Builds an alphabetically sectioned retailer list from the product line content provider and
 * serves it to a ListView with a fast-scroll index. updateList queries the summaries, either all
 * of them or those filtered by name, and turns them into header and item rows while filling three
 * parallel index lists. getView, getItemViewType and isEnabled read the rows, and the
 * SectionIndexer methods read the index lists. The constructor calls updateList(null), so the list
 * is full from the start.
 */
package com.alnotia.wallet.ui.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.gson.product.ProductLineSummary;
import com.alnotia.wallet.providers.ProductLineProvider;
import com.alnotia.wallet.providers.ProductLineSummaryDB;

import java.util.ArrayList;

public class RetailersAdapter extends ArrayAdapter<RetailerRow> implements SectionIndexer {

    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private LayoutInflater mLayoutInflater;
    /**
     * Header letters in section order, so index i holds the letter for section i.
     */
    private ArrayList<String> sectionNames = new ArrayList<String>();
    /**
     * One entry per row, giving the section number that row belongs to.
     */
    private ArrayList<Integer> sectionForPosition = new ArrayList<Integer>();
    /**
     * Row position of each section's header, indexed by section number.
     */
    private ArrayList<Integer> positionsForSections = new ArrayList<Integer>();

    public RetailersAdapter(Context context) {
        super(context, 0);
        mLayoutInflater = LayoutInflater.from(context);
        updateList(null);
    }


    public void updateList(String criteria) {
        Context context = getContext();
        ContentResolver cR = context.getContentResolver();
        Uri uri;
        // Null or empty criteria lists all summaries. Any other value is encoded and appended to
        // the name-search URI path.
        if (criteria == null || criteria.equals("")) {
            uri = ProductLineProvider.SUMMARIES_URI;
        } else {
            uri = Uri.withAppendedPath(ProductLineProvider.SUMMARIES_NAME_URI, Uri.encode(criteria));
        }

        int currentPosition = 0;
        int currentSection = 0;
        // Starts as ?, so the first brand opens a new section unless its name itself begins with
        // ?.
        String currentIndexLetter = "?";
        // Sorting by brandName keeps brands that share a first character next to each other; the
        // section grouping below depends on that order.
        Cursor cursor = cR.query(uri, ProductLineSummaryDB.PROJECTION, null, null, "brandName");
        // All four collections are reset together so that row positions and the index lists stay
        // in step.
        sectionForPosition.clear();
        sectionNames.clear();
        positionsForSections.clear();
        clear();
        try {
            // leading "?" section holding the "retailer not listed" entry
            RetailerRow firstHeaderRow = new RetailerRow();
            firstHeaderRow.isHeader = true;
            firstHeaderRow.headerText = currentIndexLetter;
            sectionNames.add(firstHeaderRow.headerText);
            sectionForPosition.add(currentSection);
            positionsForSections.add(currentPosition);
            add(firstHeaderRow);
            currentPosition++;

            // The not-listed entry is the only item in section 0, at position 1. It gets a
            // sectionForPosition entry but no positionsForSections entry, because it is not a
            // header.
            RetailerRow showAllRow = new RetailerRow();
            showAllRow.isHeader = false;
            showAllRow.item = new ProductLineSummary();
            showAllRow.item.brandName = context.getString(R.string.select_retailer_not_listed);
            sectionForPosition.add(currentSection);
            add(showAllRow);
            currentPosition++;

            while (cursor.moveToNext()) {
                ProductLineSummary item = ProductLineSummaryDB.buildProductLineSummary(cursor);
                // Sections are keyed by the first character, and every digit collapses into a
                // single # section; for example, names starting with 3 and 9 share it.
                String firstChar = item.brandName.substring(0, 1);
                if (Character.isDigit(firstChar.charAt(0))) {
                    firstChar = "#";
                }

                // The comparison ignores case, so apple and Apple share a section, and the header
                // keeps the case of whichever name came first.
                if (!currentIndexLetter.equalsIgnoreCase(firstChar)) {
                    currentIndexLetter = firstChar;
                    RetailerRow headerRow = new RetailerRow();
                    headerRow.isHeader = true;
                    headerRow.headerText = currentIndexLetter;
                    sectionNames.add(headerRow.headerText);
                    // Trace: ? header at 0 and not-listed at 1; then Acme opens section 1 with its
                    // header at 2 and the item at 3, and Best opens section 2 with its header at 4
                    // and the item at 5.
                    currentSection++;

                    sectionForPosition.add(currentSection);
                    positionsForSections.add(currentPosition);

                    add(headerRow);
                    currentPosition++;
                }

                RetailerRow productSummary = new RetailerRow();
                productSummary.isHeader = false;
                productSummary.item = item;
                sectionForPosition.add(currentSection);
                add(productSummary);
                currentPosition++;
            }
            // Signals the list once the rows and all index lists agree.
            notifyDataSetChanged();
        } finally {
            // The cursor is closed even when building a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        RetailerRow rRow = getItem(position);
        return rRow.isHeader ? HEADER : ITEM;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        RetailerRow rRow = getItem(position);
        ListItemViewHolder vH = null;
        switch (type) {
        case HEADER:
            if (convertView == null) {
                // The header's text is set directly on the root view, so the root of
                // retailer_list_header must be a TextView.
                convertView = mLayoutInflater.inflate(R.layout.retailer_list_header, null);
            }
            ((TextView) convertView).setText(rRow.headerText);
            break;
        case ITEM:
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.retailer_list_item, null);
                // The holder keeps the looked-up child views on the row, so a recycled item row
                // skips findViewById.
                vH = new ListItemViewHolder();
                vH.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                vH.textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(vH);
            } else {
                vH = (ListItemViewHolder) convertView.getTag();
            }
            // The premier badge is shown only for summaries marked isPremier and is hidden
            // otherwise, so a recycled row never keeps a stale badge.
            vH.imageView.setVisibility(rRow.item.isPremier ? View.VISIBLE : View.GONE);
            vH.textView.setText(rRow.item.brandName);
        }

        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        // A section past the end maps to the last row; for example, with sections ?, A and B,
        // section 5 returns getCount()-1.
        return section >= sectionNames.size() ? getCount() - 1 : positionsForSections.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions beyond the recorded rows fall back to section 0.
        return position < sectionForPosition.size() ? sectionForPosition.get(position) : 0;
    }

    @Override
    public Object[] getSections() {
        return sectionNames.toArray();
    }

    @Override
    public boolean isEnabled(int position) {
        RetailerRow rRow = getItem(position);
        // Header rows are disabled, so they cannot be tapped or selected.
        return rRow.isHeader == false;
    }

    private static class ListItemViewHolder {
        public ImageView imageView;
        public TextView textView;
    }


}
