/*
 * Feeds inline image cards inside a feed: one page per image-caption pair, each showing the image
 * through the shared Universal Image Loader and drawing its download progress on a centred ring.
 * Tapping a page opens DisplayFeedImageActivity with the whole pair list and the tapped index, so
 * the full-screen viewer starts on the same image. The container is cast to FeedViewPager when
 * pages are added and removed, so this adapter only works inside that pager.
 */
package com.jalmevik.teamie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.activity.DisplayFeedImageActivity;
import com.jalmevik.teamie.model.FeedContentModel;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.view.base.FeedViewPager;
import com.jalmevik.teamie.view.base.RoundProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedImageCardViewPagerAdapter extends PagerAdapter {
    private Context context;
    private FeedContentModel.ImageTextPair[] imageTextPairs;
    protected Activity activity;
    /**
     * Index last passed to setPrimaryItem; 0 until the first call.
     */
    private int mCurrentView;

    public FeedImageCardViewPagerAdapter(Context context, FeedContentModel.ImageTextPair[] imageTextPairs) {
        this.context = context;
        this.imageTextPairs = imageTextPairs;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentView = position;
    }

    public int getPrimaryItem() {
        return mCurrentView;
    }

    @Override
    public int getCount() {
        return imageTextPairs.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == (View) o;
    }



    @Override

    public Object instantiateItem(ViewGroup container, int position) {

        FrameLayout view = (FrameLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.feed_image_card, null);

        final ImageView imageView = (ImageView) view.findViewById(R.id.feed_image_card_img);
        TextView textView = (TextView) view.findViewById(R.id.feed_image_card_txt);

        // Requires an Activity context; the measured screen width, in pixels, sizes the progress
        // ring.
        ScreenUtils.initScreen((Activity) context);
        final int imgWidth = ScreenUtils.getScreenW();

        final FeedContentModel.ImageTextPair imageTextPair = imageTextPairs[position];
        final RoundProgressBar roundProgressBar= (RoundProgressBar) view.findViewById(R.id.round_progress_bar);


        // The ring's final size is the one-eighth-width square set next, centred in the card; a
        // 720 px screen gives 90 px.
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(imgWidth,imgWidth* 9 / 16);
        lp1.height=imgWidth/8;
        lp1.width=imgWidth/8;
        lp1.gravity = Gravity.CENTER;
        roundProgressBar.setLayoutParams(lp1);

        // Set up for 150 full turns (54,000 degrees) about the view's centre over 100,000 ms,
        // which is 1.5 turns per second at constant speed.
        RotateAnimation rotateAnimation=new RotateAnimation( 0f,150*360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator linearInterpolator=new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setDuration(500*200);

        // The first listener shows the ring when loading starts and hides it on failure, cancel or
        // completion; the second listener drives its percentage.
        ImageLoader.getInstance().displayImage(imageTextPair.img,
                imageView, TeamieApplication.options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        roundProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        roundProgressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Progress updates stop at 99, so the ring reads 100 only here, once the
                        // bitmap has arrived.
                        roundProgressBar.setProgress(100);
                        roundProgressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        roundProgressBar.setVisibility(View.INVISIBLE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total ) {
                        roundProgressBar.setVisibility(View.VISIBLE);
                        // For example, 512 of 1024 bytes gives 50; when current equals total the
                        // value is 100, which is capped to 99 so that completion is shown only by
                        // onLoadingComplete.
                        int a = current * 100 / total;
                        int b = a <= 99 ? a : 99;
                        roundProgressBar.setProgress(b);

                    }
                });

        textView.setText(imageTextPair.txt);


        // The list is built once per page and captured by the click handler; ArrayList is
        // Serializable, which lets it go into the bundle.
        List<FeedContentModel.ImageTextPair> imageTextPairList = new ArrayList<>();
        Collections.addAll(imageTextPairList,imageTextPairs);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras: the full pair list, currentPage set to this page's index, and type set
                // to 1.
                Intent intent = new Intent(context, DisplayFeedImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("imageTextPairList", (Serializable) imageTextPairList);
                intent.putExtras(bundle);
                intent.putExtra("currentPage",position);
                intent.putExtra("type",1);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.scale_in,R.anim.no_anim);
            }
        });
        ((FeedViewPager) container).addView(view,0);
        return view;
    }


    /**
     * Casts to FeedViewPager to match the cast used when the page was added.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //在指定位置删除View。
        ((FeedViewPager) container).removeView((View) object);
    }


}
