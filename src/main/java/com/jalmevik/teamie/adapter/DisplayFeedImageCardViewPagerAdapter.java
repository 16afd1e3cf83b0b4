/*
 * Supplies the pages of a full-screen image viewer, one per image-caption pair: a zoomable photo
 * with its caption, a centred progress ring for the first load, a long-press dialog that saves the
 * image, and a photo tap that finishes the hosting Activity. The pager builds pages through
 * instantiateItem and marks the visible one through setPrimaryItem. setCurrentOriginalImage then
 * hands the full-size load of that page to ImageUtil. Both page-building and page-marking write
 * the same shared fields, so calling setCurrentOriginalImage before any setPrimaryItem acts on
 * whichever page was built last.
 */
package com.jalmevik.teamie.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviza.PhotoView;
import com.syviza.PhotoViewAttacher;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.common.Constant;
import com.jalmevik.teamie.model.FeedContentModel;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.view.base.RoundProgressBar;

/**
 * Pager adapter for full-screen feed images. The image and loading views held in fields are reset
 * to the page on screen by setPrimaryItem, so setCurrentOriginalImage acts on the visible page.
 */
public class DisplayFeedImageCardViewPagerAdapter extends PagerAdapter {
    private PhotoView imageView;
    private ImageView loadingIcon;
    private Context context;
    private FeedContentModel.ImageTextPair[] imageTextPairs;
    protected Activity activity;
    /**
     * Index last passed to setPrimaryItem; it stays 0 until the pager first calls it.
     */
    private int mCurrentView;
    private FeedContentModel.ImageTextPair imageTextPair;

    /**
     * The array is stored as given, and getCount reads its length on every call, so its length
     * sets the page count.
     */
    public DisplayFeedImageCardViewPagerAdapter(Context context, FeedContentModel.ImageTextPair[] imageTextPairs) {
        this.context = context;
        this.imageTextPairs = imageTextPairs;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentView = position;
        View page = (View) object;
        imageView = (PhotoView) page.findViewById(R.id.feed_image_card_img);
        loadingIcon = (ImageView) page.findViewById(R.id.imageViewLoadingIcon);
        imageTextPair = imageTextPairs[position];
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
        // Each page object is the inflated view itself, so identity comparison is enough.
        return view == (View) o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated without a parent, so the root gets its layout params only when it is added to
        // the container below.
        FrameLayout view = (FrameLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.display_feed_image_card, null);


        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        imageView = (PhotoView) view.findViewById(R.id.feed_image_card_img);
        final TextView textView = (TextView) view.findViewById(R.id.feed_image_card_txt);
        final RoundProgressBar roundProgressBar= (RoundProgressBar) view.findViewById(R.id.round_progress_bar);
        loadingIcon = (ImageView) view.findViewById(R.id.imageViewLoadingIcon);
        loadingIcon.setVisibility(View.GONE);


        // The constructor's size is replaced by the next two lines, so the ring ends up a centred
        // square one eighth of the display width; for example 1080 px gives a 135 px square.
        final FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(width,width* 9 / 16);
        lp1.height=width/8;
        lp1.width=width/8;
        lp1.gravity = Gravity.CENTER;
        roundProgressBar.setLayoutParams(lp1);

        // Overwrites the shared field with the page being built; setPrimaryItem later resets it to
        // the visible page.
        imageTextPair = imageTextPairs[position];
        ImageUtil.displayViewPagerImage(imageTextPair.img,imageView,roundProgressBar,context);


        //加载图片说明
        textView.setText(imageTextPair.txt);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


        //添加图片长按弹出菜单事件
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The tap handler below casts context to Activity, so this adapter expects an
                // Activity context, which also serves for showing this dialog.
                new AlertDialog.Builder(context)
                        .setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Index 0 is the only entry in the item list, the save option.
                                    case 0:
                                        //保存图片
                                        String filePath = Constant.STORAGE_PATH_SAVED_IMAGE;

                                        // Reads the pair through this page's captured position
                                        // rather than the shared field, so the long-pressed page's
                                        // image is saved even after the visible page changes.
                                        ImageUtil.saveBitmapToFile(context,imageTextPairs[position].img,filePath);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

                // Returning false reports the long click as not consumed.
                return false;
            }
        });


        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {


            @Override
            public void onPhotoTap(View view, float x, float y) {
                ((Activity) context).finish();
            }
        });

        container.addView(view,0);
        return view;
    }

    public void setCurrentOriginalImage() {
        // Shows the toast by default.
        setCurrentOriginalImage(true);
    }

    public void setCurrentOriginalImage(boolean needToast) {
        // Uses the fields set by setPrimaryItem for the page on screen.
        ImageUtil.displayOriginalImage(imageTextPair.img, imageView, loadingIcon, context, needToast);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //在指定位置删除View。
        container.removeView((View) object);
    }
}
