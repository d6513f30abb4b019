/*
 * A search bar widget that inflates search_view into itself and watches its text field. Each text
 * change is forwarded to an optional IQueryTextListener. A tap on the cancel button hides the soft
 * keyboard and tells an optional SearchViewListener. Both listeners are set after construction;
 * until then, typing only toggles the search icon and cancel taps do nothing.
 */
package com.alnotia.wallet.ui.actionbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnotia.wallet.R;

public class SearchView extends LinearLayout implements TextWatcher, View.OnClickListener {

    private IQueryTextListener queryListener;
    private SearchViewListener searchListener;

    private ImageButton cancelButton;
    private EditText searchET;
    private ImageView searchIV;

    public SearchView(Context context) {
        super(context);
        inflate(context, R.layout.search_view, this);

        // The view lookups only work after inflate has attached search_view's children to this
        // layout.
        cancelButton = (ImageButton) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        searchIV = (ImageView) findViewById(R.id.searchImage);

        searchET = (EditText) findViewById(R.id.editText);
        searchET.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The search icon shows only while the field is empty: it hides on the first typed
        // character and comes back when the text is cleared.
        searchIV.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
        if (queryListener != null)
            queryListener.onQueryTextChange(s.toString());
    }

    public void setQueryTextListener(IQueryTextListener listener) {
        this.queryListener = listener;
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.searchListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no SearchViewListener set, a cancel tap does nothing at all, not even hiding the
        // keyboard.
        if (v == cancelButton && searchListener != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is closed first, using the edit text's window token, so it is already
            // gone when the listener runs.
            imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
            searchListener.onCancelButtonClicked();
        }
    }

    public interface SearchViewListener {
        public void onCancelButtonClicked();
    }

}
