// Stand-in for the old Umeng share API's UMSocialService (com.umeng.socialize.controller):
// openShare shows the share board of the ShareAction stand-in with the platforms the app shares to.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMSocialService {
    public void openShare(Activity activity, boolean forceLogin) {
        new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.SMS).open();
    }
}
