/*
 * Supplies zoomable pages that preview pictures the user has selected to post, one per
 * PictureSelectorModel in the given list. Each page loads its picture from the model's path
 * through a DiskImageLoader sized to the screen. setPrimaryItem records the visible index for
 * getPrimaryItem.
 */
package com.jalmevik.teamie.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syviza.PhotoView;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.model.PictureSelectorModel;
import com.jalmevik.teamie.util.DiskImageLoader;
import com.jalmevik.teamie.util.ScreenUtils;

import java.util.ArrayList;

public class DisplayPictureToPostPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<PictureSelectorModel> mImageSelectorList ;
    protected Activity activity;
    private int mCurrentView;

    public DisplayPictureToPostPagerAdapter(Context context, ArrayList<PictureSelectorModel> imageSelectorList) {
        this.context = context;
        this.mImageSelectorList=imageSelectorList;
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
        // The list is held as given, so its current size sets the page count; changes to it need
        // notifyDataSetChanged before the pager sees them.
        return mImageSelectorList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == (View) o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        FrameLayout view = (FrameLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.display_picture_card, null);


        PhotoView imageView = (PhotoView) view.findViewById(R.id.picture_to_post);

        // Uses the same position, so the list must still hold this index when the pager builds the
        // page.
        PictureSelectorModel imageItem = mImageSelectorList.get(position);
        /**
         * 获取屏幕像素宽和高
         */
        ScreenUtils.initScreen((Activity) context);

        // The screen is measured and a new loader is created for every page, with the screen width
        // and height passed as the loader's bounds.
        DiskImageLoader diskImageLoader = new DiskImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
        String key = imageItem.path;
        // The view is tagged with the same path that is passed to loadImage.
        imageView.setTag(key);
        diskImageLoader.loadImage(1, imageItem.path, imageView);

        // Inserted at index 0 of the container.
        container.addView(view,0);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //在指定位置删除View。
        container.removeView((View) object);
    }
}
