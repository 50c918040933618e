import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the program in Robolectric as Android starts it: the manifest's Application, then the
 * activity that the package manager names as the launcher, or the manifest's activity that the
 * system property "activity" names. The user allows what the permission prompt asks. Prints the
 * visible view tree and saves a screenshot to target/launch.png.
 *
 * Run: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false [-Dactivity=class]
 * (plain mvn test skips it: the name is not a test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The stand-ins of the online music and GIPHY APIs (stubs/standin), which the app reaches
        // through the system property "local.servers".
        System.setProperty("local.servers", "api-music.icons8.com=http://127.0.0.1:"
                + standin.MusicApiServer.start(new File("target/music-api")).getAddress().getPort()
                + ",api.giphy.com=http://127.0.0.1:"
                + standin.GiphyApiServer.start(new File("src/main/assets/stickers")).getAddress().getPort());
        System.out.println("Stand-in servers: " + System.getProperty("local.servers"));
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the manifest names no launcher activity, and the lines below then fail
        // with a NullPointerException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher: " + intent.getComponent().getClassName());
        String chosen = System.getProperty("activity", "");
        if (!chosen.isEmpty()) {
            // The chosen class is looked up in the app's own package and replaces the launcher.
            intent = new Intent(Intent.ACTION_MAIN).setClassName(app, chosen);
            System.out.println("Activity: " + chosen);
        }
        // Fails with a ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

        // Only the last permission request is answered. The grant comes before the callback so
        // that checks made inside it already see the permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("Permission prompt, allowed: " + Arrays.toString(request.requestedPermissions));
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // The start work on other threads (drafts, initialisation) posts back to the main thread.
        for (int i = 0; i < 30; i++) {
            // The sleep lets background threads finish, and idleFor then runs what they posted
            // plus tasks due within the next 100 ms. Thirty rounds give about 3 s of each.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("View tree of " + activity.getClass().getSimpleName() + ":");
        print(decor, "  ");

        // Throws if the decor has zero width or height. At xhdpi (2x), the 360x640 dp screen is
        // 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot (" + bitmap.getWidth() + "x" + bitmap.getHeight() + "): " + png.getAbsolutePath());
    }

    /** One line a view: class, id name, text, visibility; gone views and their children are left out. */
    private static void print(View view, String indent) {
        // Returning before printing also skips every child of a gone view.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids without a resource entry, such as generated ones, throw here and are printed
                // in hex.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Gone views returned above, so anything not visible here is invisible.
        line.append(view.getVisibility() == View.VISIBLE ? " visible" : " invisible");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
