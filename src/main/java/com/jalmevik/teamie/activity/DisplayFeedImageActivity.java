/*
 * Shows a full-screen, swipeable pager of feed images passed in through the launching intent. A
 * slider bar tracks the current page, and for types other than IMAGE_FEED_TYPE a button loads the
 * original image. onCreate reads the image list, start page and type, builds the adapter, sizes
 * the slider to one page's share of the screen width and moves it to the start page.
 * onPageSelected then animates the slider and updates the button on each swipe. getOriginalImg
 * keeps one flag per page so a page whose original was requested shows it again when revisited.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.adapter.DisplayFeedImageCardViewPagerAdapter;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.FeedContentModel;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.view.base.FeedViewPager;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

public class DisplayFeedImageActivity extends Activity {
    /**
     * IMAGE_FEED_TYPE hides the original-image button. Any other type value, including the default
     * 0 when the intent carries none, shows it.
     */
    public static final int IMAGE_FEED_TYPE = 1;
    public static final int PICTURE_FEED_TYPE = 2;
    /**
     * Static, and reassigned by each onCreate.
     */
    public static DisplayFeedImageCardViewPagerAdapter mAdapter;
    private ImageView slider;
    private boolean needSlider;
    private int currentPage;
    private int mType;
    private TMITextView buttonOriginal;
    /**
     * One flag per image, in page order, indexed by page position.
     */
    private List<Boolean> getOriginalImg = new ArrayList<>();
    /**
     * Slider width in pixels: the screen width divided by the image count.
     */
    private float unit;

    /**
     * The window feature and the fullscreen flag are requested before setContentView, because
     * window features must be requested before content is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_display_feed_image2);
        List<FeedContentModel.ImageTextPair> imageTextPairList = (List<FeedContentModel.ImageTextPair>) getIntent().getSerializableExtra("imageTextPairList");
        // Saved for later use
        currentPage = getIntent().getIntExtra("currentPage", 0);
        // Defaults to 0 when absent, which is not IMAGE_FEED_TYPE, so the button is shown.
        mType = getIntent().getIntExtra("type", 0);
        // The list is copied into an array for the adapter, and a false flag is added for each
        // image.
        FeedContentModel.ImageTextPair[] imageTextPairs = new FeedContentModel.ImageTextPair[imageTextPairList.size()];
        for (int i = 0; i < imageTextPairList.size(); i++) {
            imageTextPairs[i] = imageTextPairList.get(i);
            getOriginalImg.add(false);
        }
        mAdapter = new DisplayFeedImageCardViewPagerAdapter(this, imageTextPairs);
        buttonOriginal = (TMITextView) findViewById(R.id.btnOriginal);
        if (mType == IMAGE_FEED_TYPE){
            buttonOriginal.setVisibility(View.GONE);
        }else {
            buttonOriginal.setVisibility(View.VISIBLE);
            buttonOriginal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.setCurrentOriginalImage();
                    buttonOriginal.setVisibility(View.GONE);
                    // This reads currentPage at click time, and onPageSelected keeps that value
                    // updated.
                    getOriginalImg.set(currentPage, true);
                }
            });
        }
        // Slider place set
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // For example, a 1080-pixel-wide screen with 4 images gives a 270-pixel slider, and page 2
        // sits at x = 540.
        unit = ((float)screenWidth) / imageTextPairs.length;
        slider = (ImageView) findViewById(R.id.slider);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slider.getLayoutParams();
        lp.width = (int)unit;
        slider.setLayoutParams(lp);
        // set whether need display slider
        needSlider = (imageTextPairs.length == 1) ? false : true;
        if(!needSlider)
            slider.setVisibility(View.INVISIBLE);

        // A zero-duration translate with fillAfter moves the drawn slider to the start page at
        // once and holds it there. Its layout position stays at the left edge.
        TranslateAnimation anim = new TranslateAnimation(
                0, (currentPage)*unit,
                0, 0);
        anim.setDuration(0L);
        anim.setFillAfter(true);
        if (needSlider)
            slider.startAnimation(anim);

        FeedViewPager viewPager = (FeedViewPager) findViewById(R.id.imageViewPager);

        viewPager.setAdapter(mAdapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This animates from the old page's offset to the new one over 200 ms, so it must
                // read currentPage before currentPage is overwritten below. For example, moving
                // from page 1 to page 3 with a unit of 270 slides from 270 to 810.
                TranslateAnimation anim = new TranslateAnimation(
                        (currentPage)*unit, (position)*unit,
                        0, 0);
                anim.setDuration(200L);
                anim.setFillAfter(true);
                if (needSlider)
                    slider.startAnimation(anim);
                currentPage = position;
                if (mType == IMAGE_FEED_TYPE){
                    buttonOriginal.setVisibility(View.GONE);
                }else {
                    // Revisiting a page whose original was already requested applies it again
                    // through the adapter and keeps the button hidden.
                    if (getOriginalImg.get(position)){
                        mAdapter.setCurrentOriginalImage();
                        buttonOriginal.setVisibility(View.GONE);
                    }else {
                        buttonOriginal.setVisibility(View.VISIBLE);
                        // A new listener is attached on each selection so that a click records the
                        // flag for this position.
                        buttonOriginal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAdapter.setCurrentOriginalImage();
                                buttonOriginal.setVisibility(View.GONE);
                                getOriginalImg.set(position, true);
                            }
                        });
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // For a nonzero start page this fires onPageSelected, which sets the button for that page,
        // and the slider animation runs from and to the same offset. For page 0, onPageSelected is
        // not called and the button keeps the state set earlier in onCreate.
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.whenOnResume(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        CommonUtil.whenOnPause(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // Exit plays only scale_out, with no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.scale_out);
    }
}
