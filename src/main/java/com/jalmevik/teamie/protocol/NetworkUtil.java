/*
 * Sends every request to one "/action" URL over https on a fixed host, picking the server
 * operation by the numeric protoUri in the TeamieProtocolKey header and, except in
 * asyncGetWithoutToken, adding the stored token and user id headers. Each call builds a fresh
 * client; the async methods return at once and report through the loopj handler, while the sync
 * ones run on the calling thread. Posts serialise the request model with Gson, either as the JSON
 * body or, for uploads, as a "jsonData" form field beside image parts. Uploads go through
 * compressImage, whose background step shrinks each image via getSmallBitmap,
 * calculateInSampleSize and saveMyBitmap, and whose post-execute step attaches the files and
 * sends.
 */
package com.jalmevik.teamie.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.cropImage.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.common.Constant;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class NetworkUtil {
    /**
     * Fixed to "https", so every equalsIgnoreCase("http") test below is false and each method
     * builds its client with ports 80 and 443.
     */
    private static final String AUTHENTICATION_SCHEME = "https";
    /**
     * Read once when the class loads; every URL joins the scheme, this host and "/action".
     */
    public static String TEAMIE_SERVER_ADDR = NetworkUtil.getServerAddress();
    private static final String TAG = "NetworkUtil";

    public static String getServerAddress() {
        return "api.appserver.example";
    }

    static long startTime;

    /**
     * Queues a GET whose response arrives on responseHandler; a null params uses the overload
     * without params, sending the bare URL.
     */
    public static void asyncGet(int protoUri, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Log.d("get", "Get");
        AsyncHttpClient client;
        if (AUTHENTICATION_SCHEME.equalsIgnoreCase("http")) {
            client = new AsyncHttpClient();
        } else {
            client = new AsyncHttpClient(false, 80, 443);
        }
        // loopj timeouts are in milliseconds: 40 s for these requests, 80 s for the image uploads.
        client.setTimeout(40000);
        client.addHeader("Content-Type", "application/json");
        client.addHeader("TeamieProtocolKey", String.valueOf(protoUri));
        // Token and user id are read from preferences on every call, so a change of login applies
        // from the next request.
        client.addHeader("Qihai-Token", PreferenceUtil.getCurrentToken());
        client.addHeader("Qihai-UserId", "" + PreferenceUtil.getCurrentUserId());
        if (params == null) {
            client.get(AUTHENTICATION_SCHEME + "://" + TEAMIE_SERVER_ADDR + "/action", responseHandler);
        } else {
            client.get(AUTHENTICATION_SCHEME + "://" + TEAMIE_SERVER_ADDR + "/action", params, responseHandler);
        }
    }


    /**
     * Same GET without the token and user id headers; params is passed on as given, even when
     * null.
     */
    public static void asyncGetWithoutToken(int protoUri, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Log.d("get", "Get");
        AsyncHttpClient client;
        if (AUTHENTICATION_SCHEME.equalsIgnoreCase("http")) {
            client = new AsyncHttpClient();
        } else {
            client = new AsyncHttpClient(false, 80, 443);
        }
        client.setTimeout(40000);
        client.addHeader("Content-Type", "application/json");
        client.addHeader("TeamieProtocolKey", String.valueOf(protoUri));
        client.get(AUTHENTICATION_SCHEME + "://" + TEAMIE_SERVER_ADDR + "/action", params, responseHandler);
    }

    /**
     * SyncHttpClient runs the request on the calling thread and calls responseHandler before
     * returning; Android rejects network work on the main thread, so call this from a worker.
     */
    public static void syncGet(int protoUri, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        SyncHttpClient client;
        if (AUTHENTICATION_SCHEME.equalsIgnoreCase("http")) {
            client = new SyncHttpClient();
        } else {
            client = new SyncHttpClient(false, 80, 443);
        }
        client.setTimeout(40000);
        client.addHeader("Content-Type", "application/json");
        client.addHeader("TeamieProtocolKey", String.valueOf(protoUri));
        client.addHeader("Qihai-Token", PreferenceUtil.getCurrentToken());
        client.addHeader("Qihai-UserId", "" + PreferenceUtil.getCurrentUserId());
        client.get(AUTHENTICATION_SCHEME + "://" + TEAMIE_SERVER_ADDR + "/action", params, responseHandler);
    }

    /**
     * Serialises requestModel with Gson into a UTF-8 JSON body and posts it. Any exception while
     * building or sending is only logged, and responseHandler then gets no callback.
     */
    public static void asyncPost(Context context, int protoUri, Object requestModel, AsyncHttpResponseHandler responseHandler) {
        try {
            AsyncHttpClient client;
            if (AUTHENTICATION_SCHEME.equalsIgnoreCase("http")) {
                client = new AsyncHttpClient();
            } else {
                client = new AsyncHttpClient(false, 80, 443);
            }
            client.setTimeout(40000);
            client.addHeader("Content-Type", "application/json");
            client.addHeader("TeamieProtocolKey", String.valueOf(protoUri));
            client.addHeader("Qihai-Token", PreferenceUtil.getCurrentToken());
            client.addHeader("Qihai-UserId", "" + PreferenceUtil.getCurrentUserId());
            StringEntity entity = new StringEntity(
                    new Gson().toJson(requestModel), "UTF-8");
            client.post(context, AUTHENTICATION_SCHEME + "://" + TEAMIE_SERVER_ADDR + "/action",
                    entity, "application/json", responseHandler);
        } catch (Exception e) {
            Log.d(TAG, "Fail to send message");
        }
    }

    /**
     * Same as the overload above, using the application context.
     */
    public static void asyncPost(int protoUri, Object requestModel, AsyncHttpResponseHandler responseHandler) {
        Context context = TeamieApplication.getAppContext();
        try {
            AsyncHttpClient client;
            if (AUTHENTICATION_SCHEME.equalsIgnoreCase("http")) {
                client = new AsyncHttpClient();
            } else {
                client = new AsyncHttpClient(false, 80, 443);
            }
            client.setTimeout(40000);
            client.addHeader("Content-Type", "application/json");
            client.addHeader("TeamieProtocolKey", String.valueOf(protoUri));
            client.addHeader("Qihai-Token", PreferenceUtil.getCurrentToken());
            client.addHeader("Qihai-UserId", "" + PreferenceUtil.getCurrentUserId());
            StringEntity entity = new StringEntity(
                    new Gson().toJson(requestModel), "UTF-8");
            client.post(context, AUTHENTICATION_SCHEME + "://" + TEAMIE_SERVER_ADDR + "/action",
                    entity, "application/json", responseHandler);
        } catch (Exception e) {
            Log.d(TAG, "Fail to send message");
        }
    }

    /**
     * Upload post: the model goes as form field "jsonData" and each image as a part named "pic"
     * plus its index, so no JSON Content-Type header is set. Nothing is sent here; compressImage
     * posts once compression is done, and filePathArray is rewritten in place with the compressed
     * paths.
     */
    public static void asyncPost(Context context, int protoUri, Object requestModel,
                                 List<String> filePathArray, final AsyncHttpResponseHandler responseHandler) {
        try {
            AsyncHttpClient client;
            if (AUTHENTICATION_SCHEME.equalsIgnoreCase("http")) {
                client = new AsyncHttpClient();
            } else {
                client = new AsyncHttpClient(false, 80, 443);
            }
            client.setTimeout(80000);
            client.addHeader("TeamieProtocolKey", String.valueOf(protoUri));
            client.addHeader("Qihai-Token", PreferenceUtil.getCurrentToken());
            client.addHeader("Qihai-UserId", "" + PreferenceUtil.getCurrentUserId());
            RequestParams params = new RequestParams();
            params.put("jsonData", new Gson().toJson(requestModel));
            new compressImage(filePathArray, params, context, client, responseHandler).execute();
        } catch (Exception e) {
            Log.d(TAG, "Fail to send message");
        }
    }

    /**
     * Like the previous upload, but part i is named keyList.get(i); a non-empty keyList needs an
     * entry for every index of filePathArray, or onPostExecute throws IndexOutOfBoundsException. A
     * null or empty keyList falls back to "pic" names.
     */
    public static void asyncPost(Context context, int protoUri,
                                 Object requestModel, List<String> filePathArray,
                                 List<String> keyList, final AsyncHttpResponseHandler responseHandler) {
        try {
            AsyncHttpClient client;
            if (AUTHENTICATION_SCHEME.equalsIgnoreCase("http")) {
                client = new AsyncHttpClient();
            } else {
                client = new AsyncHttpClient(false, 80, 443);
            }
            client.setTimeout(80000);
            client.addHeader("TeamieProtocolKey", String.valueOf(protoUri));
            client.addHeader("Qihai-Token", PreferenceUtil.getCurrentToken());
            client.addHeader("Qihai-UserId", "" + PreferenceUtil.getCurrentUserId());
            RequestParams params = new RequestParams();
            params.put("jsonData", new Gson().toJson(requestModel));
            new compressImage(filePathArray, keyList, params, context, client, responseHandler).execute();

        } catch (Exception e) {
            Log.d(TAG, "Fail to send message");
        }
    }

    /**
     * Blocking JSON post: by the time this returns the handler has been called, unless an
     * exception was logged instead.
     */
    public static void syncPost(Context context, int protoUri, Object requestModel, AsyncHttpResponseHandler responseHandler) {
        try {
            SyncHttpClient client;
            if (AUTHENTICATION_SCHEME.equalsIgnoreCase("http")) {
                client = new SyncHttpClient();
            } else {
                client = new SyncHttpClient(false, 80, 443);
            }
            client.setTimeout(40000);
            client.addHeader("Content-Type", "application/json");
            client.addHeader("TeamieProtocolKey", String.valueOf(protoUri));
            client.addHeader("Qihai-Token", PreferenceUtil.getCurrentToken());
            client.addHeader("Qihai-UserId", "" + PreferenceUtil.getCurrentUserId());
            // The body is encoded as UTF-8, like the async posts.
            StringEntity entity = new StringEntity(
                    new Gson().toJson(requestModel), "UTF-8");
            client.post(context, AUTHENTICATION_SCHEME + "://" + TEAMIE_SERVER_ADDR + "/action",
                    entity, "application/json", responseHandler);
        } catch (Exception e) {
            Log.d(TAG, "Fail to send message");
        }
    }

    /**
     * Blocking JSON post with the application context; the threading rule of syncGet applies.
     */
    public static void syncPost(int protoUri, Object requestModel, AsyncHttpResponseHandler responseHandler) {
        Context context = TeamieApplication.getAppContext();
        try {
            SyncHttpClient client;
            if (AUTHENTICATION_SCHEME.equalsIgnoreCase("http")) {
                client = new SyncHttpClient();
            } else {
                client = new SyncHttpClient(false, 80, 443);
            }
            client.setTimeout(40000);
            client.addHeader("Content-Type", "application/json");
            client.addHeader("TeamieProtocolKey", String.valueOf(protoUri));
            client.addHeader("Qihai-Token", PreferenceUtil.getCurrentToken());
            client.addHeader("Qihai-UserId", "" + PreferenceUtil.getCurrentUserId());
            StringEntity entity = new StringEntity(
                    new Gson().toJson(requestModel), "UTF-8");
            client.post(context, AUTHENTICATION_SCHEME + "://" + TEAMIE_SERVER_ADDR + "/action",
                    entity, "application/json", responseHandler);
        } catch (Exception e) {
            Log.d(TAG, "Fail to send message");
        }
    }

    /**
     * Raw AsyncTask holding one upload's state: doInBackground swaps each non-empty path for its
     * compressed copy off the main thread, then onPostExecute, on the main thread, adds the file
     * parts and posts with the client that already carries the headers.
     */
    private static class compressImage extends AsyncTask {

        List<String> filePathArray;
        RequestParams params;
        Context context;

        AsyncHttpClient client;
        /**
         * Starts empty, so the constructor without keys leads onPostExecute to name parts "pic0",
         * "pic1" and so on.
         */
        List<String> keyList = new ArrayList<>();
        AsyncHttpResponseHandler responseHandler;

        private compressImage(List<String> filePathArray, RequestParams params, Context context,
                              AsyncHttpClient client, AsyncHttpResponseHandler responseHandler) {
            this.filePathArray = filePathArray;
            this.params = params;
            this.context = context;
            this.client = client;
            this.responseHandler = responseHandler;
            startTime = System.currentTimeMillis();
        }

        private compressImage(List<String> filePathArray, List<String> keyList, RequestParams params, Context context, AsyncHttpClient client, AsyncHttpResponseHandler responseHandler) {
            this.filePathArray = filePathArray;
            this.keyList = keyList;
            this.params = params;
            this.context = context;
            this.client = client;
            this.responseHandler = responseHandler;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            int size = filePathArray.size() <= 2 ? 500 : 300; //图片数不超过2的时候，压缩至500kb，否则压缩至300kb
            for (int i = 0; i < filePathArray.size(); i++) {
                // Empty paths are skipped here and left out of the upload below; the other parts
                // keep their indexes from the caller's list.
                if (!filePathArray.get(i).equals("")) {
                    // getSmallBitmap returns the original path for very tall images, a written
                    // file otherwise, and "" when decoding fails, which makes the slot empty for
                    // onPostExecute.
                    filePathArray.set(i, getSmallBitmap(filePathArray.get(i), size, context));

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            for (int i = 0; i < filePathArray.size(); i++) {
                if (!filePathArray.get(i).equals("")) {
                    File mPhoto = new File(filePathArray.get(i));
                    try {
                        // A non-empty keyList replaces the "pic" names index by index.
                        if (keyList == null || keyList.size() == 0) {
                            params.put("pic" + i, mPhoto, "image/jpeg");
                        } else {
                            params.put(keyList.get(i), mPhoto, "image/jpeg");
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (keyList == null || keyList.size() == 0) {
                        try {
                            // The empty slot names a file that does not exist, so put throws and
                            // the server gets no part for it.
                            params.put("pic" + i, new File(""), "image/jpeg");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            params.put(keyList.get(i), new File(""), "image/jpeg");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // 背景图出错时不提示
                    if (keyList == null || keyList.size() <= 0 || !keyList.get(0).equals("background")) {
                        // Without keyList this shows for each empty slot; with one, it is skipped
                        // only when the first key is "background", whichever slot failed.
                        ToastUtil.show(context, "存在无法解析的图片，可能你选取了不完整的图片文件。");
                    }
                }
            }
            long endTime = System.currentTimeMillis();
            // Sent once after every slot is handled, as a multipart form post, with the caller's
            // handler receiving the response.
            client.post(context, AUTHENTICATION_SCHEME + "://" + TEAMIE_SERVER_ADDR +
                    "/action", params, responseHandler);
        }
    }

    /**
     * First decode reads only the dimensions; a 0 from calculateInSampleSize returns filePath
     * untouched. Otherwise the image is decoded subsampled and saved by saveMyBitmap under maxSize
     * KB; a failed decode, including an OutOfMemoryError, returns "".
     */
    public static String getSmallBitmap(String filePath, int maxSize, Context context) {
        String img_Path = filePath;
        int reqWidth = 1242;
        int reqHeight = 4000;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        if (options.inSampleSize != 0) {
            options.inJustDecodeBounds = false;
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError e) {
                ToastUtil.show(context, "存在图片解析错误 (OOM)");
            }
            if (bitmap == null) return "";
            img_Path = saveMyBitmap(filePath, bitmap, maxSize, context);
        }
        return img_Path;
    }

    /**
     * Returns 0 for images more than twice as tall as wide, 1 for those within reqWidth by
     * reqHeight, else the larger rounded ratio. Example with 1242 by 4000: 3000 wide by 4000 high
     * gives width ratio round(2.42) = 2 and height ratio 1, so 2; 1000 by 2500 gives 0. Rounding
     * lets a 1500-wide image keep 1, and BitmapFactory rounds values down to a power of two, so 3
     * acts as 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // 过长的图片返回0，表示不做处理
        if (height > width * 2) {
            inSampleSize = 0;
        } else if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Honours the 90/180/270-degree EXIF rotation, then writes the JPEG either over the source file
     * or into the feed picture folder.
     */
    public static String saveMyBitmap(String filePath, Bitmap mBitmap, int maxSize, Context context) {
        int degrees = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            // A missing orientation tag reads as -1, and mirrored orientations match no branch, so
            // only the three plain rotations turn the bitmap.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        }
        // The rotated bitmap replaces mBitmap, so the compression below works on the turned image.
        if (degrees != 0) mBitmap = Util.rotateImage(mBitmap, degrees);
        File f = new File(filePath);
        // Only a file already in the feed picture folder is replaced; any other source image is
        // left untouched.
        if (f.exists() && filePath.startsWith(Constant.STORAGE_PATH_PICTURE_FEED)) {
            f.delete();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        long timestamp = System.currentTimeMillis();
        try {
            // Paths outside the feed picture folder are redirected to a new file named by the
            // current time with the original extension.
            if (!filePath.startsWith(Constant.STORAGE_PATH_PICTURE_FEED)) {
                File fileFolder = new File(Constant.STORAGE_PATH_PICTURE_FEED);
                if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
                    fileFolder.mkdirs();
                }
                // A file name without an extension gets ".jpg"; a taken name moves on to the next
                // millisecond.
                String img_type = filePath.lastIndexOf(".") > filePath.lastIndexOf("/")
                        ? filePath.substring(filePath.lastIndexOf(".")) : ".jpg";
                // Example: "/sdcard/DCIM/a.png" keeps ".png", while "/sdcard/my.dir/photo" has its
                // last dot before the last slash and gets ".jpg".
                f = new File(Constant.STORAGE_PATH_PICTURE_FEED + timestamp + img_type);
                while (f.exists()) {
                    f = new File(Constant.STORAGE_PATH_PICTURE_FEED + (++timestamp) + img_type);
                }
                // filePath now names the new file, and that is what the method returns.
                filePath = f.getPath();
                fOut = new FileOutputStream(f);
            } else {
                fOut = new FileOutputStream(f);
            }
        } catch (FileNotFoundException e) {
            // If the stream cannot be opened, fOut stays null: the quality search still runs,
            // nothing is written, and filePath is returned anyway.
            e.printStackTrace();
        }
        // 逐步降低质量，直到压缩后的大小不超过maxSize KB
        int quality = 100;
        // The search compresses into memory only; the file gets one write at the end.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length > maxSize * 1024 && quality > 0) {
            // times is the whole multiple of the cap, and int quality truncates after each
            // compound step. Example with maxSize 300 (307,200 bytes): 3,500,000 bytes gives times
            // 11 and quality 60; 1,600,000 then gives times 5 and 48; 400,000 gives times 1 and
            // 38.
            int times = baos.toByteArray().length / (maxSize * 1024);
            baos.reset();
            // At 10 or below, truncated 0.9 steps go 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, so the loop
            // ends at quality 0 at the latest even if the image never fits.
            if (times >= 10) quality *= 0.6;
            else if (times >= 5) quality *= 0.8;
            else if (quality > 10) quality -= 10;
            else quality *= 0.9;
            mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // Final write at the found quality, skipped when opening the output file failed.
        if (fOut != null) {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
        }
        try {
            if (fOut != null) {
                fOut.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (fOut != null) {
                fOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The source path for feed files, the new timestamped path for any other.
        return filePath;
    }

}
