package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The URL with its host's origin replaced by the server that the system property
     * "local.servers" names for that host ("api.host=http://127.0.0.1:port,..."); a URL whose host
     * is not named stays as it is.
     */
    public static String localUrl(String url) {
        // An unset property gives one empty entry. It has no "=", so the length check skips it.
        for (String server : System.getProperty("local.servers", "").split(",")) {
            String[] hostAndOrigin = server.split("=", 2);
            int at = url.indexOf("://" + hostAndOrigin[0] + "/");
            if (hostAndOrigin.length == 2 && at > 0) {
                return hostAndOrigin[1] + url.substring(at + 3 + hostAndOrigin[0].length());
            }
        }
        return url;
    }
}
