/*
 * Wraps the ZXing CaptureActivity scanner with the app's action bar and labels it for either QR
 * codes or barcodes. Each lifecycle and menu callback forwards to mActionBarHelper. onCreate picks
 * the title and legend texts from the SCAN_TYPE extra.
 */
package com.alnotia.wallet.activities;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.ui.actionbar.ActionBarHelper;
import com.google.zxing.client.android.CaptureActivity;

public class CodeScannerActivity extends CaptureActivity {

	public static final String SCAN_TYPE = "scanType";
	public static final int SCAN_QR_CODE = 1;
	public static final int SCAN_BAR_CODE = 2;

	private TextView legendTop;
	private TextView legendBottom;

    private final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActionBarHelper.onCreate(savedInstanceState);
		
		super.onCreate(savedInstanceState);
		legendTop = (TextView) findViewById(R.id.legendTop);
		legendBottom = (TextView) findViewById(R.id.legendBottom);
		// A missing SCAN_TYPE reads as 0, which matches neither type, so the default branch closes
		// the activity. A value of 1 shows the QR texts, and 2 shows the barcode texts.
		int scanType = getIntent().getExtras().getInt(SCAN_TYPE);
		switch (scanType) {
		case SCAN_QR_CODE:
			this.setTitle(R.string.code_scanner_qr_label);
			legendTop.setText(R.string.code_scanner_qr_legend_top);
			legendBottom.setText(R.string.code_scanner_qr_legend_bottom);
			break;
		case SCAN_BAR_CODE:
			this.setTitle(R.string.code_scanner_bar_label);
			legendTop.setText(R.string.code_scanner_bar_legend_top);
			legendBottom.setText(R.string.code_scanner_bar_legend_bottom);
			break;
		default:
			finish();
			break;
		}

       
	}

	@Override
	protected void onPostCreate( final Bundle savedInstanceState )
	{
	    super.onPostCreate(savedInstanceState);
	    mActionBarHelper.onPostCreate(savedInstanceState);
	}
	
    @Override
    public boolean onCreateOptionsMenu( final Menu menu ){
    	return mActionBarHelper.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onTitleChanged( final CharSequence title, final int color )
    {
    	mActionBarHelper.onTitleChanged(title, color);
        super.onTitleChanged(title, color);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
		// The superclass's result is discarded; the helper's return value decides whether the menu
		// is shown.
		return mActionBarHelper.onPrepareOptionsMenu(menu);
    }
    
	@Override
	protected int getLayoutId() {
		return R.layout.code_scanner;
	}

	@Override
	protected void onResume() {
		// Sets the ZXing scan action on the intent before super.onResume() runs, so the superclass
		// sees that action whatever action started this activity.
		getIntent().setAction("com.google.zxing.client.android.SCAN");
		super.onResume();
	}
}
