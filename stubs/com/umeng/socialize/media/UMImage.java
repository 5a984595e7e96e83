// Stand-in for Umeng share's UMImage (com.umeng.socialize.media): an image given by url or bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Context is ignored here; a url image has no bitmap, and a bitmap image has no url.
 */
public class UMImage {
    private final String url;
    private final Bitmap bitmap;
    private String title;
    private String targetUrl;

    public UMImage(Context context, String url) {
        this.url = url;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
        this.bitmap = bitmap;
    }

    public void setTitle(String title) { this.title = title; }
    public void setTargetUrl(String targetUrl) { this.targetUrl = targetUrl; }
    public String getTitle() { return title; }
    public String getTargetUrl() { return targetUrl; }

    public String toUrl() {
        return url;
    }

    public Bitmap asBitmap() {
        return bitmap;
    }
}
