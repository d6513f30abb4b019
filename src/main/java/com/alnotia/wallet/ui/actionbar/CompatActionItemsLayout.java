package com.alnotia.wallet.ui.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.ui.widgets.TouchDismissablePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A custom {@link android.view.ViewGroup} that lays out items horizontally.
 * <p/>
 * Items are placed in sequence until the layout runs out of room; the
 * remaining items are removed and a button is added at the end that shows
 * them in an overflow popup.
 */
public class CompatActionItemsLayout extends ViewGroup {
    /**
     * Holder for the Layout Metadata associated with every view that is show in
     * this layout
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * overflow is sticky once set by onMeasure. x is the left offset computed in onMeasure; y
         * is never changed from 0.
         */
        public boolean overflow = false;
        private int x = 0;
        private int y = 0;

        /**
         * Creates a new Layout params with the given values
         */
        public LayoutParams(int width, int height, boolean overflow) {
            super(width, height);
            this.overflow = overflow;
        }

        public LayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(final ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private static final String TAG = "CompatActionItemsLayout";
    private int overflowActionItemWidth;
    private boolean overflowManaged = false;
    private ArrayList<Integer> indexes = new ArrayList<Integer>();
    private HashMap<String, OnClickListener> viewClickListeners = new HashMap<String, OnClickListener>();
    private TouchDismissablePopupWindow mNavPopupWindow;
    private ArrayList<String> overflowTags = new ArrayList<String>();
    private ListView overflowItemsContainer;

    /**
     * Basic constructor
     *
     * @param context Supply a reference to the holding {@link
     *                android.app.Activity}
     */
    public CompatActionItemsLayout(final Context context) {
        super(context);
        this.overflowActionItemWidth = context
                .getResources().getDimensionPixelSize(
                        R.dimen.actionbar_compat_button_width);
    }

    /**
     * Raw constructor
     *
     * @param context Supply a reference to the holding {@link
     *                android.app.Activity}
     * @param attrs   A set of attributes associated with the XML Node
     */
    public CompatActionItemsLayout(final Context context,
                                   final AttributeSet attrs) {
        super(context, attrs);
        this.overflowActionItemWidth = context
                .getResources().getDimensionPixelSize(
                        R.dimen.actionbar_compat_button_width);
    }

    /**
     * Requires a String tag. Listeners are keyed by that tag, so two items with the same title
     * share one entry and the later listener wins.
     */
    public void addView(View view, OnClickListener clickListener) throws Exception {
        Object tagValue = view.getTag();
        if (tagValue == null || !(tagValue instanceof String))
            throw new RuntimeException("The View must have a String value for TAG");
        String tag = (String) tagValue;
        viewClickListeners.put(tag, clickListener);
        super.addView(view);
    }

    /**
     * Places the children that fit at the x worked out in onMeasure, then moves the overflowing
     * ones into a popup behind an overflow button.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t,
                            final int r, final int b) {
        // Get the total number of children
        int count = this.getChildCount();
        boolean overflow = false;

        indexes.clear();

        for (int i = 0; i < count; i++) {
            View v = this.getChildAt(i);
            // v can be null if it's been 'removed'
            if (v != null) {
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                if (lp.overflow) {
                    indexes.add(i);
                    overflow = true;
                } else {
                    v.layout(lp.x, lp.y, lp.x + v.getMeasuredWidth(), lp.y
                            + v.getMeasuredHeight());
                }
            }
        }

        // If there's been an "overflow", we remove the children that've
        // been marked as "overflow" and show them in the overflow popup
        if (overflow) {
            // Collect the titles of the children marked as "overflow"
            Iterator<Integer> iterator = indexes.iterator();
            while (iterator.hasNext()) {
                View v = this.getChildAt(iterator.next());
                String tag = (String) v.getTag();
                // The adapter below shares this list, so the titles added here are what the popup
                // lists.
                overflowTags.add(tag);
            }
            // Removes each overflowing child, last index first so the earlier indexes still hold;
            // children that fit between them stay.
            for (int i = indexes.size() - 1; i >= 0; i--) {
                removeViewsInLayout(indexes.get(i), 1);
            }
            // The overflow button and popup are built only once per layout instance.
            if (!overflowManaged) {
                overflowManaged = true;
                final Context context = this.getContext();
                final ImageView iV = new ImageView(context);

                mNavPopupWindow = new TouchDismissablePopupWindow(context);
                View layout = inflate(context, R.layout.actionbar_compat_overflow, null);
                overflowItemsContainer = (ListView) layout.findViewById(R.id.listView);
                mNavPopupWindow.setContentView(layout);
                mNavPopupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.actionbar_compat_overflow_container_width));
                mNavPopupWindow.setFocusable(true);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        R.layout.actionbar_compat_overflow_item, overflowTags);

                overflowItemsContainer.setAdapter(adapter);
                overflowItemsContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Looks the listener up by the row's title. Invokes it with a null view,
                        // and closes the popup only if a listener was found.
                        OnClickListener listener = viewClickListeners.get(overflowTags.get(position));
                        if (listener != null) {
                            listener.onClick(null);
                            mNavPopupWindow.dismiss();
                        }
                    }
                });


                iV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mNavPopupWindow.showAsDropDown(iV);

                    }
                });
                iV.setImageResource(R.drawable.actionbar_compat_overflow);
                iV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iV.setId(R.id.actionbar_overflow);
                // Button width is the action button width and height is this layout's measured
                // height. overflow is false so the button itself never moves into the popup.
                iV.setLayoutParams(new LayoutParams(this.overflowActionItemWidth,
                        this.getMeasuredHeight(), false));
                // Here we use the version of addViewInLayout that does not
                // call requestLayout()
                // because we'll be doing that explicitly (below)
                addViewInLayout(iV, this.getChildCount(),
                        (LayoutParams) iV.getLayoutParams());
                // requestLayout is posted rather than called directly, because we are inside a
                // layout pass. The follow-up pass then measures the added button.
                post(new Runnable() {
                    public void run() {
                        requestLayout();
                    }
                });
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // Example: widthSize 300, overflow button 48, three children 100 wide. Checks are
        // 100+0+48=148 and 100+100+48=248, which fit, and 100+200+48=348>300, so the third
        // overflows.
        int width = 0;
        int height = 0;

        // Get the boundaries for our potential width/height
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int count = this.getChildCount();

        // Loop through all the children and work out what size they are
        for (int i = 0; i < count; i++) {
            // Get the child
            View v = this.getChildAt(i);
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            measureChild(v, widthMeasureSpec, heightMeasureSpec);
            // If this isn't the previously added "overflow" item, we look at
            // sizes
            if (v.getId() != R.id.actionbar_overflow) {
                // Leave room for the overflow button
                if (i <= count - 1) {
                    // Always reserves room for the overflow button, even when it isn't shown.
                    lp.overflow = lp.overflow
                            || v.getMeasuredWidth() + width
                            + this.overflowActionItemWidth > widthSize;
                } else {
                    lp.overflow = lp.overflow
                            || v.getMeasuredWidth() + width > widthSize;
                }
            }
            // If we are currently under the size limit, we remove the widths
            // from our quota
            lp.x = width;
            if (lp.overflow) {
                // Since it's overflowing, we don't add to the width
            } else {
                width += v.getMeasuredWidth();
            }
            height = Math.max(v.getMeasuredHeight(), height);
        }
        // Lastly we call here to actually assign the sizes, as though we were a
        // LinearLayout
        this.setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                heightSize);

    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass. Others are converted by generateLayoutParams, which
        // resets overflow to false.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new LayoutParams(this.getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(
            final ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, false);
    }

    /**
     * Returns true only when it actually closed an open overflow popup.
     */
    public boolean onBackPressed() {
        boolean result;
        if (mNavPopupWindow != null && mNavPopupWindow.isShowing()) {
            mNavPopupWindow.dismiss();
            result = true;
        } else
            result = false;
        return result;
    }
}
