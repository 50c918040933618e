/*
 * Builds intents that open an app's Play listing, through either the market: scheme or the https
 * web page, and intents that launch a named component of an installed app. openStore and openApp
 * try the market intent first and fall back to the web page when starting it throws. openApp first
 * checks through the package manager whether the package is installed, and if it is, launches the
 * component directly instead of opening the store.
 */
package app.store;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * MarketUtil 类
 * 提供与 Google Play 市场相关的实用工具方法。
 *
 * 主要功能：
 * - webStoreIntent(String packageName): 生成打开指定应用程序在网页版 Play 商店的意图
 * - marketIntent(String packageName): 生成打开指定应用程序在市场内的意图
 * - openStore(Context context, String packageName): 打开市场或网页版 Play 商店
 * - componentIntent(String packageName, String className): 生成启动指定应用程序组件的意图
 * - isInstalled(Context context, String packageName): 检查指定应用程序是否已安装
 * - openApp(Context context, String packageName, String clsName): 如果应用程序已安装，启动应用程序；否则打开市场
 */
public class MarketUtil {


    /**
     * Targets the Play web page; NEW_TASK lets the intent be started from a non-activity context.
     */
    public static Intent webStoreIntent(String targetPackageName) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + targetPackageName);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    public static Intent marketIntent(String targetPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + targetPackageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }


    /**
     * Failures from both attempts are swallowed, so this never throws and may simply show nothing.
     */
    public static void openStore(Context context, String targetPackageName) {

        try {
            context.startActivity(marketIntent(targetPackageName));
        } catch (Exception e) {
            try {
                context.startActivity(webStoreIntent(targetPackageName));
            } catch (Throwable ex) {

            }
        } catch (Throwable e) {
            try {
                context.startActivity(webStoreIntent(targetPackageName));
            } catch (Throwable ex) {

            }
        }

    }

    public static Intent componentIntent(String targetPackageName, String className) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(targetPackageName, className));

        return intent;
    }

    /**
     * Returns false for a null name or when the package manager throws NameNotFoundException; any
     * PackageInfo that is found means the package is installed.
     */
    public static Boolean isInstalled(Context context, String targetPackageName) {
        if (targetPackageName == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(targetPackageName, 0);

        } catch (PackageManager.NameNotFoundException e) {

        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * An error starting the component of an installed app reaches the caller. Only the store path
     * has a fallback, and it prints the final failure.
     */
    public static void openApp(Context context, String packageName, String clsName) {
        if (isInstalled(context, packageName) == true) {
            context.startActivity(componentIntent(packageName, clsName));
        } else {
            try {
                context.startActivity(marketIntent(packageName));
            } catch (Exception e) {
                try {
                    context.startActivity(webStoreIntent(packageName));
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }
        }


    }


}
