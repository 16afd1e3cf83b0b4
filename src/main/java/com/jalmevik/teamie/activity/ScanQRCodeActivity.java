package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestMobileScanQRCode;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.PreferenceUtil;

import org.apache.http.Header;

import java.io.IOException;

/**
 * Scans the QR code that the web editor shows, to let the browser write an article as this user:
 * the decoded text goes to the server with 165, then ScanQRCodeResultActivity tells whether it
 * worked ("type" 1) or not (0).
 *
 * While the screen shows, the camera previews into preview_view and each frame (NV21, whose first
 * width*height bytes are the luminance) goes to zxing's QR reader until one decodes.
 */
public class ScanQRCodeActivity extends Activity implements Camera.PreviewCallback {
    Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags must be set before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int hideStatusBarFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(hideStatusBarFlag, hideStatusBarFlag);

        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);

        setContentView(R.layout.activity_scan_qr_code);

        findViewById(R.id.buttonQRCodeBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read for each frame. It decides how much of data is taken as
        // luminance.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is the crop area, and it is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // The callback is removed before sending, so later frames neither decode again nor
            // send a second request.
            camera.setPreviewCallback(null);
            handleDecode(text);
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        }
    }

    /**
     * Sends the decoded text with 165 and opens the result screen; a reply with code 0 counts as
     * success, any other reply or a failed request as failure.
     */
    private void handleDecode(String resultString) {
        RequestMobileScanQRCode req = new RequestMobileScanQRCode(PreferenceUtil.getCurrentUserId(), resultString);
        NetworkUtil.asyncPost(165, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ResponseToPost resp = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                // Server code 0 maps to result type 1. Anything else, including an unreadable
                // reply, maps to 0.
                showResult(resp != null && resp.getCode() == 0 ? 1 : 0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showResult(0);
            }
        });
    }

    private void showResult(int type) {
        Intent intent = new Intent(this, ScanQRCodeResultActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
        // The scanner closes once the result shows, so back does not return to it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.whenOnResume(this);
        // The camera is opened in onResume and released in onPause, so it is held only while this
        // screen is in front.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
        } catch (IOException e) {
            // The camera is already open here. onPause, which follows finish, still releases it.
            finish();
            return;
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        CommonUtil.whenOnPause(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every screen started from here plays scale_in.
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.scale_out);
    }
}
