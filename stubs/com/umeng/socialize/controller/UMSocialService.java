// Stand-in for the old Umeng share API's UMSocialService (com.umeng.socialize.controller):
// openShare shows the share board of the ShareAction stand-in with the platforms the app shares to; the
// content and media set before are what is shared (the media's title and target page).
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class UMSocialService {
    private String content;
    private UMImage media;

    public void setShareContent(String content) { this.content = content; }
    public void setShareMedia(UMImage media) { this.media = media; }

    public void openShare(Activity activity, boolean forceLogin) {
        UMWeb web = null;
        if (media != null) {
            web = new UMWeb(media.getTargetUrl());
            web.setTitle(media.getTitle());
        }
        new ShareAction(activity).withText(content).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.SMS).open();
    }
}
