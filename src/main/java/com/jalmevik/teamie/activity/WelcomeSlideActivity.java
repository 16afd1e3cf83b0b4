/*
 * Runs a two-page intro driven by horizontal drags, with dot indicators that fade to mark the
 * current page. A drag is measured from touch-down, and once the summed horizontal movement passes
 * 100 pixels, goLeft or goRight starts a 500 ms fade. A delayed callback then brings the other
 * page to the front and updates status. goRight refuses to start while changing is set. When
 * firstCome is set, a forward drag on page 2 opens WelcomeActivity; otherwise a tap or back closes
 * the screen.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.view.base.TMITextView;

public class WelcomeSlideActivity extends Activity {

    /**
     * 0 while page1 is in front, 1 while page2 is. It changes only in the delayed callbacks, 500
     * ms after a transition starts.
     */
    private int status = 0;
    private boolean firstCome, changing;
    private boolean launchedThisDrag;
    /**
     * mLX and mLY hold the last touch position; mDX and mDY hold the movement summed since
     * touch-down.
     */
    float mLX, mLY, mDX, mDY;
    private RelativeLayout parentLayout, dotLayout, page1, page2;
    long moveDistance;
    private ImageView dot1, dot2, dot3;
    private AlphaAnimation DotFadeIn, DotFadeOut, FadeOut, DotFadeKeep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_welcome_slide);

        status = 0;
        changing = false;
        // Screen size is initialised here, before getScreenW is read for the text margins below.
        ScreenUtils.initScreen(this);

        TMITextView text1 = (TMITextView) findViewById(R.id.textViewWelcome1);
        TMITextView text2 = (TMITextView) findViewById(R.id.textViewWelcome2);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, pinning each text to the parent's bottom. Left margins are
        // 40% and 20% of screen width, so on a 1080-pixel-wide screen text1 starts at 432 px and
        // text2 at 216 px, both 58 dp above the bottom.
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        lp1.setMargins((int) (ScreenUtils.getScreenW() * 0.4), 0, 0, CommonViewUtil.dp2Px(58));
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        lp2.setMargins((int) (ScreenUtils.getScreenW() * 0.2), 0, 0, CommonViewUtil.dp2Px(58));
        text1.setLayoutParams(lp1);
        text2.setLayoutParams(lp2);

        firstCome = PreferenceUtil.getFirstLogin();
        dotLayout = (RelativeLayout) findViewById(R.id.layoutBottomDot);
        page1 = (RelativeLayout) findViewById(R.id.welcomePage1);
        page2 = (RelativeLayout) findViewById(R.id.welcomePage2);
        page1.bringToFront();
        dotLayout.bringToFront();
        dot1 = (ImageView) findViewById(R.id.dot1);
        dot2 = (ImageView) findViewById(R.id.dot2);
        dot3 = (ImageView) findViewById(R.id.dot3);
        // Only when firstCome is set is there a third dot, matching the extra drag from page 2
        // into WelcomeActivity.
        if (!firstCome) dot3.setVisibility(View.GONE);

        // FadeOut has no fill-after, so the faded page returns to full opacity after 500 ms, which
        // is when the delayed callback moves the other page in front of it.
        FadeOut = new AlphaAnimation(1.0f, 0.0f);
        FadeOut.setDuration(500);

        // Dot animations keep their final alpha: the current dot ends at 1.0 and the others at
        // 0.5. DotFadeKeep holds a dot at 0.5 while the others change.
        DotFadeIn = new AlphaAnimation(0.5f, 1.0f);
        DotFadeIn.setDuration(500);
        DotFadeIn.setFillAfter(true);
        DotFadeOut = new AlphaAnimation(1.0f, 0.5f);
        DotFadeOut.setDuration(500);
        DotFadeOut.setFillAfter(true);
        DotFadeKeep = new AlphaAnimation(0.5f, 0.5f);
        DotFadeKeep.setDuration(500);
        DotFadeKeep.setFillAfter(true);
        dot1.startAnimation(DotFadeIn);
        dot2.startAnimation(DotFadeOut);
        dot3.startAnimation(DotFadeOut);


        parentLayout = (RelativeLayout) findViewById(R.id.welcomeParentLayout);
        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moveDistance = 0;
                        launchedThisDrag = false;
                        mDX = mDY = 0;
                        mLX = event.getX();
                        mLY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x, y;
                        x = event.getX();
                        y = event.getY();
                        mDX += (x - mLX);
                        mDY += (y - mLY);
                        mLX = x;
                        mLY = y;
                        // mDX is not reset after a page change, so while the finger stays past 100
                        // pixels, every further move calls goLeft or goRight again. goRight
                        // ignores these repeats while changing is set. For example, if firstCome
                        // is set and a 150 px leftward drag on page1 is still moving after 500 ms,
                        // the same drag goes on to open WelcomeActivity.
                        if (mDX > 100) goLeft();
                        else if (mDX < -100) goRight();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release with under 10 px of movement on each axis (squared values
                        // below 100) counts as a tap, which closes the screen unless firstCome is
                        // set.
                        if (mDX * mDX < 100 && mDY * mDY < 100 && !firstCome) finish();
                        return false;
                }
                // Returning true for down and move keeps the later events of the gesture coming to
                // this listener.
                return true;
            }
        });


    }

    private void goLeft() {
        // Reverses goRight: it fades page2 out and, after 500 ms, brings page1 and then the dots
        // to the front and sets status back to 0. Raising dotLayout after the page keeps the dots
        // above it.
        if (status == 1) {
            changing = true;
            page2.startAnimation(FadeOut);
            dot2.startAnimation(DotFadeOut);
            dot1.startAnimation(DotFadeIn);
            dot3.startAnimation(DotFadeKeep);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page1.bringToFront();
                    dotLayout.bringToFront();
                    WelcomeSlideActivity.this.status = 0;
                    changing = false;
                }
            }, 500);


        }
    }

    private void goRight() {
        if (!changing) {
            if (status == 0) {
                changing = true;
                page1.startAnimation(FadeOut);
                dot1.startAnimation(DotFadeOut);
                dot2.startAnimation(DotFadeIn);
                dot3.startAnimation(DotFadeKeep);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page2.bringToFront();
                        dotLayout.bringToFront();
                        WelcomeSlideActivity.this.status = 1;
                        changing = false;
                    }
                }, 500);
            }
            // Right after the block above starts a fade, status is still 0, because the callback
            // sets 1 only after 500 ms. So this check cannot fire on the same move that started
            // the fade.
            if (status == 1) {
                // On first launch a further forward drag on page2 opens WelcomeActivity, at most
                // once per drag.
                if (firstCome && !launchedThisDrag) {
                    launchedThisDrag = true;
                    Intent intent = new Intent(this, WelcomeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.alpha_in_slow, R.anim.no_anim);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Closing fades this screen out slowly.
        overridePendingTransition(0, R.anim.alpha_out_slow);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When firstCome is set, back goes to the home screen instead of closing the intro;
        // otherwise it finishes the activity with the slow fade.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (firstCome) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                finish();
            }
        }

        return false;

    }
}
