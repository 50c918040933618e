package app.packages;

/**
 * PackageNames 类
 *
 * 提供了一组常用应用程序的包名。
 *
 * 当前包名列表：
 * - INSTAGRAM: Instagram 应用程序的包名 com.instagram.android
 * - WHATSAPP: WhatsApp 应用程序的包名 com.whatsapp
 * - QZONE: QQ 空间应用程序的包名 com.qzone
 * - WECHAT: 微信应用程序的包名 com.tencent.mm
 * - YOUTUBE: YouTube 应用程序的包名 com.google.android.youtube
 * - YOUKU: 优酷应用程序的包名 com.youku.phone
 */
public class PackageNames {

    /**
     * These are plain mutable statics that any code may reassign. VideoShare checks its own string
     * literals instead of these fields.
     */
    public static String INSTAGRAM="com.instagram.android";

    public static String WHATSAPP="com.whatsapp";

    public static String QZONE="com.qzone";

    public static String WECHAT="com.tencent.mm";

    public static String YOUTUBE="com.google.android.youtube";
    public static String YOUKU="com.youku.phone";
    public static String WEIBO="com.sina.weibo";
}
