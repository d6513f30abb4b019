package com.alnotia.wallet.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnotia.wallet.R;

import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;

/**
 * A text view that resizes the font size to fit in width.
 * The minimum font size it can scale to comes from the scalable_textview_minimum_font_size dimension.
 * A text that cannot be resized further is shown at the minimum font size and ellipsized at the end.
 *
 */
public class ScaleableTextView extends LinearLayout implements IBindableView<ScaleableTextView> {
	
    /**
     * Font sizes are read as pixel dimensions. currentTextSize starts at the default size and is
     * lowered by setText as needed.
     */
    public ScaleableTextView(Context context, AttributeSet attr) {
        super(context, attr);
        Resources r = context.getResources();
        minimumFontSize = r.getDimensionPixelSize(R.dimen.scalable_textview_minimum_font_size);
        currentTextSize = r.getDimensionPixelSize(R.dimen.scalable_textview_default_font_size);
        
        mTextView = new TextView(context);
        mTextView.setTextAppearance(context, R.style.CardItem_Text_Title);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        mTextView.setMaxLines(1);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTextView);
    }
    
    /* (non-Javadoc)
     * 
     * Always reports edit mode.
     * 
     * @see gueei.binding.IBindableView#isInEditMode()
     */
    @Override
    public boolean isInEditMode() { return true; }
    
	/**
	 * Shrinks the font so the text fits the current width, but never below minimumFontSize. Before
	 * layout the width is 0 and the size is left alone; onSizeChanged fits it then. The size is
	 * never raised again, so a later, shorter text keeps the smaller size. For example, at size 20
	 * and width 300, a text measuring 400 gives 20 * 300 / 400 = 15.
	 */
	public void setText(String text) {
    	final int w = getWidth();
        final Paint textPaint = new Paint();
        textPaint.setTextSize(currentTextSize);
        final float tw = textPaint.measureText(text);
        if (w > 0 && tw > w) {
        	// The float division is truncated by the cast. Anything still too wide at the minimum
        	// size is ellipsized by the TextView.
        	currentTextSize = (int) Math.max(minimumFontSize, (currentTextSize * w) / tw);
        	mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        }
    	mTextView.setText(text);
    }
    
    /**
     * Re-runs the scaling on the text already shown, measured against the new width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	setText(mTextView.getText().toString());
    }
    
    @Override
    public ViewAttribute<? extends View, ?> createViewAttribute(String attrName) {
        if (attrName.equals("text")) {
            return textVA;
        }
        return null;
    }
    
    private int minimumFontSize;
    private int currentTextSize;
    private ViewAttribute<ScaleableTextView, String> textVA = new ViewAttribute<ScaleableTextView, String>(String.class, this, "text") {
        @Override
        public String get() {
            return mTextView.getText().toString();
        }

        // Null and non-String values are ignored, so the previous text stays.
        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue != null && newValue instanceof String) {
        	    setText((String) newValue);
            }
        }
    };
    private TextView mTextView;
};
