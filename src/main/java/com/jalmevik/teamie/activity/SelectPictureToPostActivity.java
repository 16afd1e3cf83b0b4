/*
 * Shows pictures full screen in a pager so the user can preview them and check or uncheck each one
 * before posting. The intent's "current" extra picks the starting page and its "type" extra picks
 * which PhotoWallActivity list is paged. The checkbox acts on the page tracked in `position`,
 * which the pager's page-change listener keeps up to date. Each toggle flips the shared model's
 * selected flag and adds it to or removes it from PhotoWallActivity.mSelectedList, holding at most
 * nine. The finish button either sends the selected paths to PostPictureFeedActivity or, for type
 * 3, just closes.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.adapter.DisplayPictureToPostPagerAdapter;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.PictureSelectorModel;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.FeedViewPager;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;

public class SelectPictureToPostActivity extends Activity {

    /**
     * Static and reassigned in onCreate to one of PhotoWallActivity's lists, or to a copy of the
     * selected list in type 2; checkbox toggles change the shared models.
     */
    public static ArrayList<PictureSelectorModel> mDisplayList = new ArrayList<PictureSelectorModel>();

    /**
     * Index of the page now shown; it starts at `current` and the checkbox handler reads it to
     * know which model to toggle.
     */
    int position;
    int current;
    /**
     * Types 1, 2 and 3 choose the list and the button label; type 3 also makes the finish button
     * only close.
     */
    int mType;
    ImageView selector;
    TMITextView textViewPicSum;
    TMITextView btnFinish;
    /**
     * Label that btnFinish shows when no picture is selected.
     */
    String saveText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this and the
        // fullscreen flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_select_picture_to_post);

        selector = (ImageView) findViewById(R.id.selector);
        textViewPicSum = (TMITextView)findViewById(R.id.textViewPicSum);
        btnFinish = (TMITextView) findViewById(R.id.btnFinish);

        current = getIntent().getIntExtra("current",0);
        position = current;
        mType = getIntent().getIntExtra("type", 0);
        if (mType == 1) {
            saveText = "完成";
            // Types 1 and 3 page the same list object PhotoWallActivity holds, so selection flags
            // set here are seen there too.
            mDisplayList = PhotoWallActivity.mImageSelectorList;
        }
        else if (mType == 2) {
            saveText = "保存";
            // Type 2 pages a copy of the selection, so unchecking a picture removes it from
            // mSelectedList but keeps its page in the pager.
            mDisplayList = new ArrayList<PictureSelectorModel>(PhotoWallActivity.mSelectedList);
        }
        else if (mType == 3) {
            saveText = "保存";
            mDisplayList = PhotoWallActivity.mImageSelectorList;
        }

        // The start index can be past the end, for example `current` 0 on an empty list; the box
        // is then shown unchecked instead of failing.
        if (mDisplayList.size() > position) {
            if (mDisplayList.get(position).getSelected())
                selector.setImageResource(R.drawable.checkbox_checked);
            else
                selector.setImageResource(R.drawable.checkbox_normal);
        } else {
            selector.setImageResource(R.drawable.checkbox_normal);
        }

        // With three pictures selected the count reads "已选 3 张"; with none, only the button label
        // is set to saveText.
        if (PhotoWallActivity.mSelectedList.size() > 0) {
            textViewPicSum.setText("已选 " + PhotoWallActivity.mSelectedList.size() + " 张");
        } else {
            btnFinish.setText(saveText);
        }
        btnFinish.setTextColor(Color.WHITE);

        selector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An out-of-range position, such as on an empty display list, ignores the tap.
                if (position >= mDisplayList.size()) {
                    return;
                }
                if (mDisplayList.get(position).getSelected()) {
                    mDisplayList.get(position).setSelected(false);
                    selector.setImageResource(R.drawable.checkbox_normal);
                    // Entries are matched by path rather than by object, so a model taken from the
                    // type 2 copy still finds its entry in mSelectedList.
                    for (int i = 0; i < PhotoWallActivity.mSelectedList.size(); i++) {
                        if (PhotoWallActivity.mSelectedList.get(i).getPath()
                                .equals(mDisplayList.get(position).getPath())) {
                            PhotoWallActivity.mSelectedList.remove(i);
                        }
                    }
                } else {
                    // With nine already selected, a tap on an unchecked picture only shows a
                    // toast, and the flag and icon stay unchanged.
                    if (PhotoWallActivity.mSelectedList.size() >= 9) {
                        ToastUtil.show(SelectPictureToPostActivity.this, "最多九张");
                    } else {
                        PhotoWallActivity.mSelectedList.add(mDisplayList.get(position));
                        mDisplayList.get(position).setSelected(true);
                        selector.setImageResource(R.drawable.checkbox_checked);
                    }
                }

                if (PhotoWallActivity.mSelectedList.size() > 0) {
                    textViewPicSum
                            .setText("已选 " + PhotoWallActivity.mSelectedList.size() + " 张");
                } else {
                    btnFinish.setText(saveText);
                }
            }
        });

        FeedViewPager viewPager = (FeedViewPager) findViewById(R.id.imageViewPager);
        DisplayPictureToPostPagerAdapter mAdapter = new DisplayPictureToPostPagerAdapter(this, mDisplayList);
        viewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the shown one in memory.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(current);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int index) {

            }

            @Override
            public void onPageScrolled(int index, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int index) {
                // Without this update, a checkbox tap would toggle the picture that was shown
                // first, not the one on screen.
                position = index;
                if (mDisplayList.get(position).getSelected()) {
                    selector.setImageResource(R.drawable.checkbox_checked);
                } else {
                    selector.setImageResource(R.drawable.checkbox_normal);
                }
            }

        });

        btnFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mType != 3) {
                    ArrayList<String> paths = new ArrayList<String>();
                    if (PhotoWallActivity.mSelectedList != null) {
                        for (int i = 0; i < PhotoWallActivity.mSelectedList.size(); i++) {
                            paths.add(PhotoWallActivity.mSelectedList.get(i).path);
                        }
                    }

                    Intent it = new Intent(SelectPictureToPostActivity.this,
                            PostPictureFeedActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                    // PostPictureFeedActivity in the task instead of stacking a new copy on top.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Type 1 sends 100 and type 2 sends 200.
                    it.putExtra("code", mType * 100);
                    it.putStringArrayListExtra("paths", paths);
                    startActivity(it);
                } else {
                    finish();
                }

            }
        });

        ImageButton button = (ImageButton) findViewById(R.id.buttonLeft);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.whenOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtil.whenOnPause(this);
    }

    @Override
    public void startActivity(Intent intent) { // when starting new activity
        super.startActivity(intent);
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() { // when back or finish
        super.finish();
        overridePendingTransition(0, R.anim.scale_out);
    }

}
