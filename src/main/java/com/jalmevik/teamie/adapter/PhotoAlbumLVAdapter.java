package com.jalmevik.teamie.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.model.PhotoAlbumLVItem;
import com.jalmevik.teamie.util.DiskImageLoader;
import com.jalmevik.teamie.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The album list of the photo picker: each row shows a folder's cover image, its name (the last
 * part of its path, or the "latest" label of row 0) and how many images it holds.
 */
public class PhotoAlbumLVAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PhotoAlbumLVItem> mList;
    private DiskImageLoader mLoader;

    public PhotoAlbumLVAdapter(Context context, ArrayList<PhotoAlbumLVItem> list) {
        mContext = context;
        mList = list;
        // The context must be an Activity, or this cast throws. The loader is sized to the screen.
        ScreenUtils.initScreen((Activity) context);
        mLoader = new DiskImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions; rows have no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_album_lv_item, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.select_img_gridView_img);
            holder.name = (TextView) convertView.findViewById(R.id.select_img_gridView_path);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhotoAlbumLVItem item = mList.get(position);
        // The loader shows the bitmap only while the view's tag is still this path.
        holder.cover.setTag(item.getFirstImagePath());
        // The tag set just above lets a recycled row drop a bitmap meant for the path it showed
        // before.
        mLoader.loadImage(4, item.getFirstImagePath(), holder.cover);
        // Shows the last path segment and the count, e.g. a folder "/sdcard/DCIM/Camera" with 12
        // images shows "Camera (12)".
        holder.name.setText(new File(item.getPathName()).getName() + " (" + item.getFileCount() + ")");
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView name;
    }
}
