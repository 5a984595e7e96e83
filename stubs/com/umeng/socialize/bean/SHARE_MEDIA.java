// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize.bean): the share platforms; those that
// share through an installed client app name its package.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"), WEIXIN_CIRCLE("com.tencent.mm"), QZONE("com.tencent.mobileqq"),
    QQ("com.tencent.mobileqq"), SMS(null), MORE(null), EMAIL(null), FLICKR(null), FOURSQUARE(null),
    TUMBLR(null), POCKET(null), PINTEREST(null), INSTAGRAM(null), GOOGLEPLUS(null), YNOTE(null),
    EVERNOTE(null);

    final String clientPackage;

    SHARE_MEDIA(String clientPackage) {
        this.clientPackage = clientPackage;
    }

    public String getClientPackage() {
        return clientPackage;
    }
}
