package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import app.store.MarketUtil;
import mobi.alriro.lib.sysutillib.R;

/**
 * VideoShare 类
 *
 * 提供视频分享功能的工具类。
 * 1. 检测 YouTube 和 Instagram 是否安装。
 * 2. 提供将视频文件分享到其他应用的功能。
 *
 */
public class VideoShare {
    static String defaultText = ""; // 分享文本为空时使用的默认文本
    /**
     * 检测指定的应用是否已安装
     * 1. 通过包名检测应用是否已安装
     *
     * @param context 应用上下文
     * @param uri     目标应用的包名
     * @return 如果目标应用已安装，则返回 true；否则返回 false
     */
    public static boolean isPackageInstalled(Context context, String uri) {
        if (uri == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检测 YouTube 是否已安装
     *
     * @param context 应用上下文
     * @return 如果 YouTube 已安装，则返回 true；否则返回 false
     */
    public static boolean isYoutubeInstalled(Context context) {
        return isPackageInstalled(context, "com.google.android.youtube");
    }

    /**
     * 检测 Instagram 是否已安装
     *
     * @param context 应用上下文
     * @return 如果 Instagram 已安装，则返回 true；否则返回 false
     */
    public static boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }


    /**
     * 分享视频到指定的应用
     * 1. 包名不为空时只分享到该应用
     * 2. 支持传入视频文件路径和分享文本
     *
     * @param activity    当前活动上下文
     * @param packageName 目标应用的包名
     * @param title       分享的标题
     * @param text        分享的文本内容
     * @param videoPath   视频文件的路径
     * @return 如果分享成功，则返回 true；否则返回 false
     */
    public static boolean shareVideo(Activity activity, String packageName, String title, String text, String videoPath) {
        // Any exception, such as a path outside the FileProvider roots or no matching share
        // target, is caught and reported as false.
        try {
            // With a null package name the intent stays implicit, so any app accepting video sends
            // may receive it. The install check runs only for a named package.
            if(packageName!=null) {
                // 检查目标应用是否已安装
                if (!MarketUtil.isInstalled(activity, packageName)) {
                    // 如果没有安装,弹出未安装提示
                    Toast.makeText(activity, activity.getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG).show();
                    // A missing target app only shows a toast, and nothing is shared.
                    return false;
                }
            }
            if(text == ""){
                text = defaultText;
            }
            // 使用 FileProvider 获取视频的 Content URI
            File videoFile = new File(videoPath);
            // The authority must match a provider declared as the app package name plus
            // ".fileprovider". Otherwise getUriForFile throws and the method returns false.
            Uri videoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", videoFile);
            // 创建分享的 Intent
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            // This flag gives the receiving app read access to the content URI. Without it the
            // receiver cannot open the video.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, videoURI);
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if(packageName!=null) {
                intent.setPackage(packageName);
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
