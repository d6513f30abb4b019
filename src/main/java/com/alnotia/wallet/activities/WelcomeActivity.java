/*
 * Shows the welcome screen, with sign-up and log-in commands bound to its layout, and on a visit
 * where BHNStorage says to show it, lays a page-curl overlay over the whole window. The overlay's
 * single page comes from PageProvider, which paints a translucent card with a centred logo, a
 * heading above it and a corner image. Curling the page to the end records the visit and hides the
 * overlay. Resume and pause reach the overlay only while mCurlView is non-null.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alnotia.wallet.R;
import com.alnotia.wallet.util.BHNStorage;

import fi.harism.curl.CurlPage;
import fi.harism.curl.CurlView;

import gueei.binding.Command;

public class WelcomeActivity extends BaseActivity {

    /**
     * Null unless the overlay was created and attached; onResume, onPause and onEndReached depend
     * on this.
     */
    private CurlView mCurlView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAndBindRootView(R.layout.welcome, new WelcomeViewModel(this));

        if(BHNStorage.shouldShowTearaway(this)) {
            mCurlView = new CurlView(this);
            mCurlView.setPageProvider(new PageProvider());
            mCurlView.setCurrentIndex(0);
            mCurlView.setBackgroundColor(Color.TRANSPARENT);
            // Places the curl surface above the window, so the welcome layout shows through its
            // transparent background.
            mCurlView.setZOrderOnTop(true);
            try {
                // The decor view spans the whole window, so the overlay covers more than the
                // inflated layout.
                final ViewGroup rootView = (ViewGroup)getWindow().getDecorView();
                rootView.addView(mCurlView);
            } catch(Exception ex) {
                // On failure the visit is still recorded, so the overlay is not retried on later
                // launches, and the field is cleared so the lifecycle methods skip it.
                BHNStorage.storeTearawayVisit(this);
                mCurlView = null;
            }
        }
    }

    @Override
    protected void loadFeedbackListeners() {
        //nothing to do
    }

    @Override
    protected void onGWBackPressed() {
        // Back sends the whole task to the background instead of finishing this screen.
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mCurlView != null) {
            mCurlView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mCurlView != null) {
            mCurlView.onPause();
        }
    }

    private class WelcomeViewModel {
        private Context context;

        public WelcomeViewModel(Context context) {
            this.context = context;
        }

        public Command signUpCommand = new Command() {
            @Override
            public void Invoke(View arg0, Object... args) {
                Intent intent = new Intent(context, SignUpActivity.class);
                startActivity(intent);
            }
        };

        public Command loginCommand = new Command() {
            @Override
            public void Invoke(View view, Object... objects) {
                final Intent intent = new Intent(context, LogInActivity.class);
                startActivity(intent);
            }
        };
    }

    private class PageProvider implements CurlView.PageProvider {

        private static final int BITMAP_LOGO = R.drawable.tear_away_logo;
        private static final int BITMAP_CORNER = R.drawable.tear_away_learnmore;
        private static final int TEXT_SIZE = 50;
        /**
         * Alpha 0xEE over white, so the card is nearly opaque and the layout beneath shows only
         * faintly.
         */
        private static final int COLOR_BACK = 0xEEFFFFFF;
        private static final String TEXT_WELCOME = "WELCOME TO";

        @Override
        public int getPageCount() {
            return 1;
        }

        private Bitmap loadBitmap(int width, int height) {
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLOR_BACK);
            final Canvas canvas = new Canvas(bitmap);

            //Draw logo
            final Drawable logo = getResources().getDrawable(BITMAP_LOGO);
            // Example: width 1080 and a logo 600 wide give hor 240, so the bounds run from 240 to
            // 840 and the logo is centred at its intrinsic size.
            final int hor = (width - logo.getIntrinsicWidth()) / 2;
            final int ver = (height - logo.getIntrinsicHeight()) / 2;
            logo.setBounds(hor, ver, width - hor, height - ver);
            logo.draw(canvas);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(TEXT_SIZE);
            final float textWidth = paint.measureText(TEXT_WELCOME);
            // The heading is centred horizontally, with its baseline 40 pixels above the logo's
            // top edge.
            canvas.drawText(
                    TEXT_WELCOME,
                    (width - textWidth) / 2,
                    ver - 40,
                    paint);

            //Draw corner
            final Drawable corner = getResources().getDrawable(BITMAP_CORNER);
            // Pins the corner image, at its intrinsic size, to the bitmap's bottom-right corner.
            corner.setBounds(
                    width - corner.getIntrinsicWidth(),
                    height - corner.getIntrinsicHeight(),
                    width,
                    height);
            corner.draw(canvas);

            return bitmap;
        }

        @Override
        public void updatePage(CurlPage page, int width, int height, int index) {
            // getPageCount returns 1, so index 0 is the only page; any other index leaves the page
            // untouched.
            switch (index) {
                // First case is image on front side, solid colored back.
                case 0: {
                    final Bitmap front = loadBitmap(width, height);
                    page.setTexture(front, CurlPage.SIDE_FRONT);
                    // The back side is solid grey, with no texture, and shows as the page curls
                    // over.
                    page.setColor(Color.rgb(180, 180, 180), CurlPage.SIDE_BACK);
                    break;
                }
            }
        }

        @Override
        public void onEndReached() {
            // Recorded first, so the next launch skips the overlay even if hiding it fails; the
            // view change is posted with runOnUiThread, so it happens on the UI thread whichever
            // thread calls this method.
            BHNStorage.storeTearawayVisit(WelcomeActivity.this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurlView.setVisibility(View.GONE);
                }
            });
        }


    }

}
