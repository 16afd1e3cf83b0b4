package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage: a shared message with its title, description,
 * thumbnail (JPEG bytes) and web page.
 */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    /**
     * Web page only; the SDK's field takes any IMediaObject.
     */
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
        thumbData = stream.toByteArray();
    }
}
