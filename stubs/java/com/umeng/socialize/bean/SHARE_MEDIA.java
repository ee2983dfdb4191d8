// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (Umeng share, an outside service not available
// here): the share targets, each with its name, label and the package of its app.
package com.umeng.socialize.bean;

/**
 * Only four targets exist here, whereas Umeng's SHARE_MEDIA lists many more platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN("weixin", "微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("weixin_circle", "微信朋友圈", "com.tencent.mm"),
    QQ("qq", "QQ", "com.tencent.mobileqq"),
    QZONE("qzone", "QQ空间", "com.tencent.mobileqq");

    private final String name;
    private final String label;
    private final String packageName;

    SHARE_MEDIA(String name, String label, String packageName) {
        this.name = name;
        this.label = label;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }
}
