/*
 * Emulates an action bar on platform levels below Honeycomb by drawing one inside a custom window
 * title. The menu inflater it hands out reads each menu XML first, recording which item ids act as
 * action items, which start in overflow and which open a search view. initActionBar later asks the
 * activity to fill a fresh menu and turns those recorded items into buttons beside a home button
 * and title. A search item switches the bar into search mode, where changeActionMode rebuilds it
 * with a search view in place of the title and items. onCreate must run before the content view is
 * set, and onPostCreate after it.
 */
package com.alnotia.wallet.ui.actionbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnotia.wallet.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionBarHelperBase extends ActionBarHelper {
    /**
     * Normal mode shows the title and action items, while search mode replaces both with a search
     * view. The mode changes only through changeActionMode and invalidate, and each change
     * rebuilds the bar.
     */
    public static final int ACTION_MODE_NORMAL = 0;
    public static final int ACTION_MODE_SEARCH = 1;
    private static final String MENU_RES_NAMESPACE = "http://schemas.android.com/apk/res/android";
    private static final String MENU_ATTR_SHOW_AS_ACTION = "showAsAction";
    private static final String MENU_ATTR_ID = "id";
    private static final String MENU_ATTR_ACTION_VIEW_CLASS = "actionViewClass";
    private static final String SEARCH_VIEW = "android.widget.SearchView";

    /**
     * Item ids found in inflated menu XML, each treated as an action item. The three collections
     * share these keys, are filled together in loadActionBarMetadata and are never cleared, so ids
     * from every menu inflated so far stay recorded.
     */
    protected Set<Integer> mActionItemIds = new HashSet<Integer>();
    protected HashMap<Integer, Boolean> mActionOverFlow = new HashMap<Integer, Boolean>();
    protected HashMap<Integer, Boolean> mCollapseActionView = new HashMap<Integer, Boolean>();

    /**
     * Recreated only in normal mode by setupActionBar, and every non-home button is added to it,
     * so it must exist before initActionBar adds items.
     */
    private CompatActionItemsLayout actionItemsLayout;
    /**
     * Read only when the home button is built, so a change takes effect at the next rebuild.
     */
    private boolean homeEnabled = false;
    private int mActionMode = ACTION_MODE_NORMAL;

    private IQueryTextListener queryListener;
    private OnClickListener searchClickListener;
    private com.actionbarsherlock.widget.SearchView.OnCloseListener searchCloseListener;

    /**
     * Id given to the search view in search mode; changeActionMode sets it, and cancelling the
     * search resets it to 0.
     */
    private int searchMenuId;

    protected ActionBarHelperBase(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must happen before the activity sets its content view, since window features can't be
        // requested afterwards; onPostCreate relies on this feature being on.
        mActivity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Installs the compat bar layout as the window title, after which getActionBarCompat can
        // find the container that initActionBar fills.
        mActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_compat);
        initActionBar();
    }

    /**
     * Rebuilds the whole bar from scratch. setupActionBar lays out home plus either the title and
     * an empty item layout or the search view; then, in normal mode, the activity fills and
     * prepares a new menu whose recorded action items become buttons. Does nothing if the title
     * layout isn't present.
     */
    private void initActionBar() {
        final ViewGroup actionBarCompat = getActionBarCompat();
        if (actionBarCompat != null) {
            // Remove all action items
            actionBarCompat.removeAllViews();
            setupActionBar();
            if (mActionMode == ACTION_MODE_NORMAL) {
                SimpleMenu menu = new SimpleMenu(mActivity);
                // If the activity inflates its menu through the inflater from getMenuInflater,
                // mActionItemIds is filled during this call, before the loop below reads it.
                mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
                mActivity.onPrepareOptionsMenu(menu);

                // Add action items from the Menu
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    // Only add this as an action if it has been marked as an action
                    // via the XML menu file
                    if (this.mActionItemIds.contains(item.getItemId())) {
                        addActionItemCompatFromMenuItem(item);
                    }
                }
            }
        }
    }

    private void setupActionBar() {
        final ViewGroup actionBarCompat = getActionBarCompat();
        if (actionBarCompat != null) {
            // Remove all action items
            actionBarCompat.removeAllViews();

            // Zero width with weight 1 gives the title, or the search view, whatever width the
            // home button and item layout leave over.
            LinearLayout.LayoutParams springLayoutParams = new LinearLayout.LayoutParams(
                    0, LayoutParams.MATCH_PARENT);
            springLayoutParams.weight = 1;

            // Add Home button
            SimpleMenu tempMenu = new SimpleMenu(mActivity);
            SimpleMenuItem homeItem = new SimpleMenuItem(tempMenu, android.R.id.home, 0, mActivity.getString(R.string.app_name));
            PackageManager pm = mActivity.getPackageManager();
            ComponentName cn = mActivity.getComponentName();
            // Uses the activity's own icon for home; if the package manager can't find the
            // component, it falls back to the launcher drawable.
            try {
                homeItem.setIcon(pm.getActivityIcon(cn));
            } catch (NameNotFoundException e) {
                e.printStackTrace();
                homeItem.setIcon(R.drawable.ic_launcher);
            }
            // Home goes in first so it sits at the start of the bar. Its id is android.R.id.home,
            // so a click reaches the activity as a selection of that id.
            addActionItemCompatFromMenuItem(homeItem);


            if (mActionMode == ACTION_MODE_NORMAL) {
                // Add Title
                TextView titleText = new TextView(mActivity, null, R.attr.actionbarCompatTitleStyle);
                titleText.setId(R.id.actionbar_compat_title);
                titleText.setLayoutParams(springLayoutParams);
                titleText.setText(mActivity.getTitle());
                actionBarCompat.addView(titleText);

                // Now create an actionItemsLayout that'll wrap the action items
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                // A new item layout on every normal-mode rebuild, so buttons and overflow state
                // from the previous build are dropped.
                actionItemsLayout = new CompatActionItemsLayout(mActivity);
                actionBarCompat.addView(actionItemsLayout, lp);
            } else {
                // In search mode no menu items are added, and the search view takes the id of the
                // item that opened it.
                SearchView searchView = new SearchView(mActivity);
                searchView.setId(searchMenuId);
                searchView.setSearchViewListener(new SearchView.SearchViewListener() {
                    @Override
                    public void onCancelButtonClicked() {
                        // Cancelling returns to normal mode first, so the bar is rebuilt before
                        // the close listener runs.
                        changeActionMode(ACTION_MODE_NORMAL, 0);
                        if (searchCloseListener != null) {
                            searchCloseListener.onClose();
                        }
                    }
                });
                // May be null when setSearchActionItemListener has not been called.
                searchView.setQueryTextListener(queryListener);
                actionBarCompat.addView(searchView, springLayoutParams);
            }
        }
    }

    /**
     * Wraps the activity's inflater so that each inflate reads the menu XML for action metadata
     * before the real inflation builds the items.
     */
    private class WrappedMenuInflater extends MenuInflater {
        MenuInflater mInflater;

        public WrappedMenuInflater(Context context, MenuInflater inflater) {
            super(context);
            mInflater = inflater;
        }

        @Override
        public void inflate(int menuRes, Menu menu) {
            // Metadata is recorded first; the wrapped inflater then adds the items to the menu.
            loadActionBarMetadata(menuRes);
            mInflater.inflate(menuRes, menu);
        }

        /**
         * Walks the compiled menu XML with a pull parser. For each item tag with an android id, it
         * records the id as an action item and marks it as overflow only when showAsAction equals
         * SHOW_AS_ACTION_NEVER. It marks the item as a search item only when actionViewClass names
         * the platform SearchView class. Parse and I/O errors surface as InflateException, and the
         * parser is closed either way.
         */
        private void loadActionBarMetadata(int menuResId) {
            XmlResourceParser parser = null;
            try {
                parser = mActivity.getResources().getXml(menuResId);

                int eventType = parser.getEventType();
                int itemId;
                int showAsAction;
                boolean actionViewClass;
                boolean eof = false;

                while (!eof) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (!parser.getName().equals("item")) {
                                break;
                            }

                            // Items without an id read as 0 and are skipped, since nothing could
                            // be keyed on them.
                            itemId = parser.getAttributeResourceValue(MENU_RES_NAMESPACE,
                                    MENU_ATTR_ID, 0);
                            if (itemId == 0) {
                                break;
                            }
                            // Worked values: an absent showAsAction reads as -1 and "never" reads
                            // as 0, so only the second puts the item in overflow; any other value,
                            // including absent, leaves overflow false.
                            showAsAction = parser.getAttributeIntValue(MENU_RES_NAMESPACE,
                                    MENU_ATTR_SHOW_AS_ACTION, -1);

                            String actionViewClassName = parser.getAttributeValue(
                                    MENU_RES_NAMESPACE,
                                    MENU_ATTR_ACTION_VIEW_CLASS);

                            if (actionViewClassName != null && actionViewClassName.equals(SEARCH_VIEW))
                                actionViewClass = true;
                            else
                                actionViewClass = false;

                            // Add the item ID to the Set as an Action
                            mActionItemIds.add(itemId);
                            mActionOverFlow.put(itemId, showAsAction == MenuItem.SHOW_AS_ACTION_NEVER);
                            mCollapseActionView.put(itemId, actionViewClass);
                            break;
                        case XmlPullParser.END_DOCUMENT:
                            eof = true;
                            break;
                    }
                    // Advancing after every event, including non-item tags, keeps the loop moving
                    // until END_DOCUMENT sets eof.
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                throw new InflateException("Error inflating menu XML", e);
            } catch (IOException e) {
                throw new InflateException("Error inflating menu XML", e);
            } finally {
                if (parser != null)
                    parser.close();
            }
        }
    }

    /**
     * Hides recorded action items in the given menu so they appear only as bar buttons; ids
     * missing from this menu are skipped.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Hide the menu items which are displayed as actions
        for (Integer id : mActionItemIds) {
            MenuItem menuItem = menu.findItem(id);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return false;
    }

    /**
     * Updates only the title text, and color is ignored. In search mode the bar holds no title
     * view, so the lookup below normally finds nothing.
     */
    @Override
    public void onTitleChanged(CharSequence title, int color) {
        // Finds the title TextView that setupActionBar builds under this id.
        TextView titleView = (TextView) mActivity.findViewById(R.id.actionbar_compat_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public MenuInflater getMenuInflater(final MenuInflater superMenuInflater) {
        // Returns a new wrapper on every call, around whatever inflater the caller passes.
        return new WrappedMenuInflater(mActivity, superMenuInflater);
    }

    private ViewGroup getActionBarCompat() {
        return (ViewGroup) mActivity.findViewById(R.id.actionbar_compat);
    }

    @SuppressLint("NewApi")
    private View addActionItemCompatFromMenuItem(final MenuItem item) {
        int itemId = item.getItemId();

        View actionButton;

        // Get the ActionBarCompat
        ViewGroup actionBar = getActionBarCompat();
        if (actionBar == null) {
            return null;
        } else {
            if (itemId == android.R.id.home) {
                // Create the button
                // "Home" button
                LinearLayout homeActionButton = new LinearLayout(mActivity, null);
                actionButton = homeActionButton;
                LayoutParams params =
                        new LayoutParams((int) (mActivity.getResources().getDimension(homeEnabled ? R.dimen.actionbar_compat_button_home_back_width : R.dimen.actionbar_compat_button_width)),
                                LayoutParams.MATCH_PARENT);
                homeActionButton.setLayoutParams(params);
                homeActionButton.setBackgroundResource(R.drawable.actionbar_compat_item);
                homeActionButton.setGravity(Gravity.CENTER_VERTICAL);
                homeActionButton.setOrientation(LinearLayout.HORIZONTAL);


                homeActionButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

                // The back arrow is shown only when home-as-up is enabled, and only then is home
                // clickable.
                if (homeEnabled) {
                    ImageView backIV = new ImageView(mActivity);
                    backIV.setImageResource(R.drawable.home_back);
                    backIV.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    homeActionButton.addView(backIV);
                }

                ImageView homeIV = new ImageView(mActivity);
                homeIV.setImageDrawable(item.getIcon());
                homeIV.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                homeActionButton.addView(homeIV);

                homeActionButton.setClickable(homeEnabled);

            } else {
                // Items with an icon get a fixed-width icon button with the title as content
                // description; items without one are sized to their content.
                if (item.getIcon() != null) {
                    // Create the button
                    ImageButton itemActionButton = new ImageButton(mActivity, null,
                            R.attr.actionbarCompatItemStyle);
                    actionButton = itemActionButton;
                    actionButton.setLayoutParams(
                            new LayoutParams((int) (mActivity.getResources().getDimension(R.dimen.actionbar_compat_button_width)), LayoutParams.MATCH_PARENT));
                    itemActionButton.setImageDrawable(item.getIcon());
                    itemActionButton.setScaleType(ScaleType.CENTER);
                    itemActionButton.setContentDescription(item.getTitle());
                } else {
                    if (item.getItemId() == R.id.actionbar_login) {
                        actionButton = mActivity.getLayoutInflater().inflate(R.layout.action_bar_login_button, null);
                    } else if (item.getItemId() == R.id.actionbar_signup) {
                        actionButton = mActivity.getLayoutInflater().inflate(R.layout.action_bar_sign_up_button, null);
                    } else {
                        TextView textViewButton = new TextView(mActivity);
                        textViewButton.setBackgroundResource(R.drawable.btn_default);
                        int textPading = (int) (mActivity.getResources().getDimension(R.dimen.actionbar_compat_button_text_padding));
                        textViewButton.setPadding(textPading, textPading, textPading, textPading);
                        textViewButton.setTextColor(Color.WHITE);
                        textViewButton.setGravity(Gravity.CENTER_VERTICAL);
                        // Size is applied in pixels because getDimension has already converted the
                        // dimension to pixels.
                        textViewButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mActivity.getResources().getDimension(R.dimen.actionbar_compat_button_text_size)));
                        actionButton = textViewButton;
                        ((TextView) actionButton).setText(item.getTitle());
                    }
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    actionButton.setLayoutParams(params);
                }
            }
            actionButton.setId(itemId);

            // Dispatch clicks as a selection of the menu item
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                }
            };
            // A disabled home button gets no listener, which would make it clickable again.
            if (itemId != android.R.id.home || homeEnabled) {
                actionButton.setOnClickListener(clickListener);
            }


            if (itemId == android.R.id.home) {
                // Add the button to the action bar actionItemsLayout
                actionBar.addView(actionButton);
            } else {
                // Every id reaching this branch comes from mActionItemIds, and
                // loadActionBarMetadata puts an entry in this map for each of them, so the lookup
                // finds a value.
                if (mCollapseActionView.get(itemId)) {
                    // Search items replace the dispatch listener: a click enters search mode with
                    // this item's id, then notifies the search click listener with a null view.
                    actionButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeActionMode(ACTION_MODE_SEARCH, itemId);
                            if (searchClickListener != null) {
                                searchClickListener.onClick(null);
                            }
                        }
                    });
                }
                // The title becomes the tag because the item layout rejects views without a String
                // tag and keys its overflow clicks by it. A title that is not a String makes
                // addView throw; the catch below logs this and leaves the item out. Two items with
                // the same title share one listener entry, and the later one wins.
                actionButton.setTag(item.getTitle());
                // Now set the LayoutParams
                CompatActionItemsLayout.LayoutParams layoutParams =
                        new CompatActionItemsLayout.LayoutParams(actionButton.getLayoutParams());
                // Items marked never start in overflow; the layout also moves items there when
                // measuring finds they don't fit.
                layoutParams.overflow = mActionOverFlow.get(itemId);
                actionButton.setLayoutParams(layoutParams);
                // Add the button to the action bar actionItemsLayout
                try {
                    // The layout is given the dispatch listener, so a search item picked from the
                    // overflow popup is reported as a menu selection rather than entering search
                    // mode.
                    actionItemsLayout.addView(actionButton, clickListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return actionButton;
    }

    /**
     * Stores the mode and the id for the search view, then rebuilds the whole bar; on return to
     * normal mode, menu items are re-created from a fresh menu.
     */
    private void changeActionMode(int mode, int menuId) {
        this.mActionMode = mode;
        this.searchMenuId = menuId;
        initActionBar();
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        // Only stored; the home button reflects it at the next rebuild, such as after invalidate.
        homeEnabled = showHomeAsUp;
    }

    @Override
    public void invalidate() {
        // Always returns to normal mode, so calling this also ends an active search.
        mActionMode = ACTION_MODE_NORMAL;
        initActionBar();
    }

    @Override
    public View findViewbyId(int id) {
        return null;
    }


    @Override
    public void setSearchActionItemListener(IQueryTextListener listener, int menuId) {
        // The menu id is ignored; the listener is handed to the search view whenever search mode
        // is built.
        queryListener = listener;
    }

    @Override
    public void setSearchActive(boolean active, int menuId) {
        // Only activation is handled: passing false does nothing, and search mode ends through
        // cancel or invalidate.
        if (active) {
            changeActionMode(ACTION_MODE_SEARCH, menuId);
        }
    }

    @Override
    public void setOnSearchClickListener(OnClickListener listener, int menu_search) {
        searchClickListener = listener;
    }

    @Override
    public void setOnSearchCloseListener(com.actionbarsherlock.widget.SearchView.OnCloseListener listener, int menu_search) {
        searchCloseListener = listener;
    }
}
