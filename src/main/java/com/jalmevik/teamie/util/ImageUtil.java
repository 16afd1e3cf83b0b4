/*
 * Loads images into ImageViews through the shared ImageLoader singleton, which must be configured
 * before use. Remote URLs get a resize query built from the view's measured size, a dp size, the
 * screen size or a fixed 4096 cap. Spinners or round progress bars are driven from the loader's
 * callbacks. The file also downloads a URL to a Bitmap in an AsyncTask and writes it as a JPEG on
 * the UI thread. It decodes content URIs with power-of-two subsampling. The static methods share
 * no state beyond the log tag.
 */
package com.jalmevik.teamie.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestUpdateUserProfilePhoto;
import com.jalmevik.teamie.view.base.RoundProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * Returns at once for a null or empty URI. Otherwise loading waits for the view's first
     * pre-draw, when its measured size is known, so the resize query asks for exactly the view's
     * pixel size.
     */
    public static void displayCommonImage(final String uri, final ImageView imageView) {
        if(uri == null || uri.equals("")){
            return;
        }
        // A one-element array is used as a flag that the anonymous listener can change, because
        // captured locals must be effectively final. The listener stays registered, so later
        // pre-draws pass through this check and do nothing.
        final boolean[] hasMeasured = new boolean[1];
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured[0]) {
                    //只获取一次
                    int height = imageView.getMeasuredHeight();
                    int width = imageView.getMeasuredWidth();
                    hasMeasured[0] = true;
                    String tmpUrl = uri + "?imageView2/1/w/" + width + "/h/" + height;

                    try {
                        // Memory and disk caching are on. RGB_565 uses two bytes per pixel instead
                        // of four, halving bitmap memory but dropping alpha.
                        DisplayImageOptions CommonOptions = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                            // Any exception from the loader is only logged, so the caller never
                            // sees a failure.
                            ImageLoader.getInstance().displayImage(tmpUrl, imageView, CommonOptions);
                    } catch (Exception e) {
                        Log.v(TAG, "Fail to load image, url: " + tmpUrl);
                    }
                }
                // Returning true lets the current draw pass go ahead; false would cancel that
                // frame.
                return true;
            }
        });
    }

    /**
     * Same load without waiting for layout. Width and height are in dp and are converted to pixels
     * first, and the URI is not checked for null or empty.
     */
    public static void displayCommonImage(final String uri, final ImageView imageView, int width, int height) {
        String tmpUrl = uri + "?imageView2/1/w/" + CommonViewUtil.dp2Px(width) + "/h/" + CommonViewUtil.dp2Px(height);

        try {
            DisplayImageOptions CommonOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
                ImageLoader.getInstance().displayImage(tmpUrl, imageView, CommonOptions);
        } catch (Exception e) {
            Log.v(TAG, "Fail to load image, url: " + tmpUrl);
        }
    }

    /**
     * Loads the image at up to 4096 pixels per side, with no scaling and no disk cache.
     * loadingIcon spins while it loads and is hidden on failure, completion or cancel.
     */
    public static void displayOriginalImage(String uri, ImageView imageView, final ImageView loadingIcon, final Context context, final boolean needToast) {
        // resetViewBeforeLoading clears the previously shown image, so only the spinner is visible
        // until the new one arrives.
        DisplayImageOptions HQOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.NONE)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();

        // Turns 54000 degrees over 100000 ms at a linear rate, which is 150 turns in 100 s, or 1.5
        // turns per second. The long span keeps it turning through any normal load.
        final RotateAnimation loadingRotate = new RotateAnimation(0,
                (float) (54000) , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        loadingRotate.setInterpolator(lin);
        loadingRotate.setDuration(100000);

        final long startTime = System.currentTimeMillis();

        String url = uri + "?imageView2/2/w/" + 4096 + "/h/" + 4096;
        ImageLoader.getInstance().displayImage(url, imageView, HQOptions,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.startAnimation(loadingRotate);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingIcon.setAnimation(null);
                loadingIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingIcon.setAnimation(null);
                loadingIcon.setVisibility(View.INVISIBLE);
                long duration = System.currentTimeMillis() - startTime;
                // A load that completes in under 200 ms is taken to mean the full-size image was
                // already at hand. When needToast is set, the user is told this is already the
                // original image.
                if (needToast && duration < 200) {
                    ToastUtil.show(context, "当前即为原图");
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                loadingIcon.setAnimation(null);
                loadingIcon.setVisibility(View.INVISIBLE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }
        });
    }

    /**
     * context must be an Activity because it is cast for the screen measurement.
     */
    public static void displayViewPagerImage(String uri, ImageView imageView, final RoundProgressBar progressBar, Context context) {
        DisplayImageOptions HQOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.NONE)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ScreenUtils.initScreen((Activity)context);
        // Local "file" URIs are shown as given. Others are resized to the screen, e.g. a 1080x1920
        // screen gives uri + "?imageView2/0/w/1080/h/1920".
        String url = !(uri.startsWith("file")) ? (uri + "?imageView2/0/w/" + ScreenUtils.getScreenW() + "/h/" + ScreenUtils.getScreenH()) : uri;
        ImageLoader.getInstance().displayImage(url, imageView, HQOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Set to 100 explicitly because the progress callback below never goes past 99.
                progressBar.setProgress(100);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                progressBar.setVisibility(View.VISIBLE);
                // The percentage is capped at 99 so the bar reads 100 only once loading completes.
                // For example, 50 of 200 bytes gives 25, while 200 of 200 gives 100 and is held at
                // 99.
                int i = current * 100 / total <= 99 ? current * 100 / total : 99;
                progressBar.setProgress(i);
            }
        });
    }

    /**
     * Waits for the first pre-draw, as displayCommonImage does. It then loads a view-sized copy
     * with the application-wide options and drives progressBar from the loader's callbacks.
     */
    public static void displayHQImage(String uri, final ImageView imageView, final RoundProgressBar progressBar) {
        final String url = uri;
        final boolean[] hasMeasured = new boolean[1];
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured[0]) {
                    //只获取一次
                    int height = imageView.getMeasuredHeight();
                    int width = imageView.getMeasuredWidth();
                    hasMeasured[0] = true;

                    String url_noPhoto = url + "?imageView2/0/w/" + width + "/h/" + height + "/interlace/1";
                    ImageLoader.getInstance().displayImage(url_noPhoto, imageView, TeamieApplication.options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressBar.setProgress(100);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            progressBar.setVisibility(View.VISIBLE);
                            int i = current * 100 / total <= 99 ? current * 100 / total : 99;
                            progressBar.setProgress(i);
                        }
                    });
                }
                return true;
            }
        });
    }

    public static void displayLocalImage(String path, ImageView imageView) {
        DisplayImageOptions CommonOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.user_avatar_default)
                .resetViewBeforeLoading()
                .build();

        ImageLoader.getInstance().displayImage("file://" + path, imageView, CommonOptions);
    }

    /**
     * Like displayLocalImage but with NONE_SAFE scaling, which keeps the full size unless the
     * device cannot draw it, and with the default bitmap config.
     */
    public static void displayLocalHQImage(String path, ImageView imageView) {
        DisplayImageOptions HQOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE_SAFE)
                .cacheOnDisk(false)
                .showImageOnLoading(R.drawable.user_avatar_default)
                .resetViewBeforeLoading()
                .build();

        ImageLoader.getInstance().displayImage("file://" + path, imageView, HQOptions);
    }

    /**
     * Starts a quick 72 dp square load with default options, then calls displayHQImage on the same
     * view. That call requests a view-sized copy after layout, so the small avatar can show first.
     */
    public static void displayHQAvatar(String uri, ImageView imageView, RoundProgressBar progressBar) {
        int avatarSize = CommonViewUtil.dp2Px(72.0F);
        String tmpUrl = uri + "?imageView2/0/w/" + avatarSize + "/h/" + avatarSize;
        try {
            // A failure here is only logged, and the HQ load below still runs.
            ImageLoader.getInstance().displayImage(tmpUrl, imageView);
        } catch (Exception e) {
            Log.v(TAG, "Fail to load image, url: " + tmpUrl);
        }
        displayHQImage(uri, imageView, progressBar);
    }

    /**
     * Downloads off the UI thread and saves on it. This must be called from the UI thread, as
     * AsyncTask.execute requires.
     */
    public static void saveBitmapToFile(Context context, String stringURL, String fileFolderPath) {
        new saveBitmapTask(context, stringURL, fileFolderPath).execute();
    }

    /**
     * Opens the URL and decodes the stream on the calling thread, so it must not run on the main
     * thread. It returns null on any IOException or when the data cannot be decoded.
     */
    public static Bitmap getBitmapByURL(String stringURL){
        URL Url;
        Bitmap bitmap = null;
        try
        {
            Url = new URL(stringURL);
            URLConnection conn = Url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named after the current millisecond, creating the
     * folder if it is missing.
     */
    public static void saveBitmapToFile(Context context, Bitmap bitmap, String fileFolderPath)
    {
        File fileFolder = new File(fileFolderPath);
        if (!fileFolder.exists())
        {
            fileFolder.mkdirs();
        }

        // The path is joined by plain concatenation, so fileFolderPath needs a trailing separator.
        // "/sdcard/pics/" gives "/sdcard/pics/12345.jpg", while "/sdcard/pics" would give
        // "/sdcard/pics12345.jpg".
        String filePath = fileFolderPath + System.currentTimeMillis() + ".jpg";

        FileOutputStream fOut = null;
        try
        {
            fOut = new FileOutputStream(filePath);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            // If the file cannot be opened, nothing is written and no toast is shown.
            return;
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        // Tells the user "Image saved to:" followed by the folder.
        ToastUtil.show(context, "图片保存到：" + fileFolderPath);

        if (fOut != null)
        {
            try
            {
                fOut.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();

            }
        }

        if (fOut != null)
        {
            try
            {
                fOut.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();

            }
        }
    }

    /**
     * Runs getBitmapByURL in the background. Back on the UI thread it either shows a toast saying
     * the image could not be fetched and to check the network, or saves the image via
     * saveBitmapToFile.
     */
    private static class saveBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        String stringURL;
        String fileFolderPath;
        Context context;

        private saveBitmapTask(Context context, String stringURL, String fileFolderPath) {
            this.stringURL = stringURL;
            this.fileFolderPath = fileFolderPath;
            this.context = context;
        }
        @Override
        protected Bitmap doInBackground(Void... params) {
            return getBitmapByURL(stringURL);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (bitmap == null) {
                // 获取图片错误
                ToastUtil.show(context, "图片获取错误，请检查网络连接");

            } else {
                // 保存图片
                saveBitmapToFile(context, bitmap, fileFolderPath);
            }

            super.onPostExecute(bitmap);
        }
    }

    /**
     * 计算Bitmap图片的缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        // 原始图片的高，宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 1 means no subsampling; it is kept when the image already fits both requested sides.
        int inSampleSize = 1;
        // 如果原始图片的高 > 所需的高 或者 原始图片的宽 > 所需的宽，则计算图形的缩放比例
        if(height > reqHeight || width > reqWidth){
             final int halfHeight = height / 2;
             final int halfWidth = width / 2;
             // Doubles the factor while both halved sides stay larger than requested, giving the
             // largest power of two that keeps both sides at least the requested size. Example:
             // 4000x3000 with 1000x750 requested gives halves 2000 and 1500. A factor of 1 passes;
             // 2 fails because 1500/2 = 750 is not greater than 750. The result is 2, and the
             // decode is 2000x1500.
             while((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth){
                 inSampleSize *= 2;
             }

        }
        return inSampleSize;
    }

    /*加载压缩图片*/
    public static Bitmap decodeStreamAfterCompress(
            Context context,
            android.net.Uri uri,
            int reqWidth, int reqHeight) {
        // Decodes in two passes: first only the bounds, then the pixels at the computed sample
        // size. The URI is opened twice because the first stream is consumed. Returns null, with a
        // file-access error toast, if the URI cannot be opened.
        Bitmap bm = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;  // 只解码图片尺寸
            // Set on the shared options object during the bounds pass, so it still applies to the
            // real decode.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, opts);

            // Must be cleared before the second decode, or that decode would again return only
            // bounds and no pixels.
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
            bm = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, opts);
        }
        catch (FileNotFoundException e){
            ToastUtil.show(context, "访问文件错误!");
            e.getStackTrace();
        }
        return bm;
    }

    /**
     * Must be called on the UI thread. Downloads the image, saves it under the given name, then
     * posts a profile-photo update for userId.
     */
    public static void saveWeiXinBitmapToFile(Activity context, String stringURL, String fileFolderPath, String fileName, int userId) {
        new saveWeiXinBitmapTask(context, stringURL, fileFolderPath, fileName, userId).execute();
    }

    private static class saveWeiXinBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        String stringURL;
        String fileFolderPath;
        Activity context;
        String fileName;
        int userId;

        private saveWeiXinBitmapTask(Activity context, String stringURL, String fileFolderPath, String fileName, int userId) {
            this.stringURL = stringURL;
            this.fileFolderPath = fileFolderPath;
            this.context = context;
            this.fileName = fileName;
            this.userId = userId;
        }
        @Override
        protected Bitmap doInBackground(Void... params) {
            return getBitmapByURL(stringURL);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A failed download skips the save, but the upload below still runs.
            if (bitmap != null) {
                // 保存图片
                saveWeiXinBitmapToFile(context, bitmap, fileFolderPath, fileName);
            }

            //检查更新头像
            String pathToPortrait = Environment.getExternalStorageDirectory().getPath() + "/Examplecorp/portrait.jpg";
            // Uploads the file at a fixed portrait.jpg path in external storage, not the path just
            // written. That file holds the new image only if the caller chose that folder and
            // name. 3001 is passed to NetworkUtil as given, and the response is ignored.
            RequestUpdateUserProfilePhoto req = new RequestUpdateUserProfilePhoto(userId);
            List<String> filePathArray = new ArrayList<String>();
            filePathArray.add(0, pathToPortrait);
            NetworkUtil.asyncPost(context, 3001, req, filePathArray, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });

            super.onPostExecute(bitmap);
        }
    }

    /**
     * Same as saveBitmapToFile but uses the caller's file name, so repeated calls with one name
     * overwrite the file. fileFolderPath again needs a trailing separator.
     */
    public static void saveWeiXinBitmapToFile(Context context, Bitmap bitmap, String fileFolderPath, String fileName)
    {
        File fileFolder = new File(fileFolderPath);
        if (!fileFolder.exists())
        {
            fileFolder.mkdirs();
        }

        String filePath = fileFolderPath + fileName + ".jpg";

        FileOutputStream fOut = null;
        try
        {
            fOut = new FileOutputStream(filePath);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return;
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        ToastUtil.show(context, "图片保存到：" + fileFolderPath);

        if (fOut != null)
        {
            try
            {
                fOut.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();

            }
        }

        if (fOut != null)
        {
            try
            {
                fOut.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();

            }
        }
    }
}
