// Stand-in for Umeng share's ShareAction (com.umeng.socialize). open shows the share board (a list
// dialog of the display list); the picked platform goes to the ShareBoardlistener. share hands the
// text and web page to the platform as a plain Android share: SMS through the SMS app, WeChat and
// QQ through their client app, if installed. The listener gets onStart, then onResult when the
// content was handed over, or onError when the platform's app is missing or the platform is not
// supported here; on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<SHARE_MEDIA> displayList = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private UMWeb web;
    private String text;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = new ArrayList<>(Arrays.asList(list));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public void open() {
        open(new ShareBoardConfig());
    }

    /**
     * Only titleVisible and cancelButtonVisible of the config take effect, and the board lists the
     * enum names as plain text rather than the library's platform icons.
     */
    public void open(ShareBoardConfig config) {
        String[] names = new String[displayList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList.get(i).name();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA picked = displayList.get(which);
                        if (boardListener != null) {
                            boardListener.onclick(new SnsPlatform(picked), picked);
                        } else {
                            setPlatform(picked).share();
                        }
                    }
                });
        if (config.titleVisible) {
            builder.setTitle("分享");
        }
        if (config.cancelButtonVisible) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    public void share() {
        final SHARE_MEDIA p = platform;
        final Throwable error = send(p);
        // The send happens first, so onStart arrives after the other app was started; onCancel is
        // never called here, unlike the library.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                callback.onStart(p);
                if (error == null) {
                    callback.onResult(p);
                } else {
                    callback.onError(p, error);
                }
            }
        });
    }

    private Throwable send(SHARE_MEDIA p) {
        StringBuilder content = new StringBuilder();
        // The page goes out as plain text, not a link card: title, text, the description only if
        // text is null, then the URL, with empty parts skipped and newlines between.
        for (String s : new String[]{web != null ? web.getTitle() : null, text,
                web != null && text == null ? web.getDescription() : null, web != null ? web.toUrl() : null}) {
            if (!TextUtils.isEmpty(s)) {
                content.append(content.length() > 0 ? "\n" : "").append(s);
            }
        }
        Intent intent;
        if (p == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", content.toString());
        } else if (p != null && p.getClientPackage() != null) {
            try {
                activity.getPackageManager().getPackageInfo(p.getClientPackage(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return new IllegalStateException(p + " client app is not installed");
            }
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(p.getClientPackage())
                    .putExtra(Intent.EXTRA_TEXT, content.toString());
        } else {
            return new UnsupportedOperationException("share to " + p + " is not supported");
        }
        try {
            activity.startActivity(intent);
            return null;
        } catch (ActivityNotFoundException e) {
            return e;
        }
    }
}
