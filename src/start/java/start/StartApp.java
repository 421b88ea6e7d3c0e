package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start. Under Robolectric, which plays Android's part here, it does what the launcher does on a phone:
 * installs the host stand-ins (start.Host: the telephony and contacts providers, the SMS and RCS services), resolves the MAIN/LAUNCHER activity that the manifest declares,
 * starts it with the launcher's intent, and writes a screenshot of its window to target/start.png.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-port-xhdpi")
public class StartApp {
    /** Starts the launcher activity as the manifest declares it; the caller drives it on. */
    public static ActivityController<Activity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Host.installProviders();
        Host.installStorage();
        Host.installSmsService();
        Host.installRcsService(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        if (launcher == null) {
            throw new IllegalStateException("the manifest declares no MAIN/LAUNCHER activity");
        }
        main.setClassName(app.getPackageName(), launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
            ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(type, main);
            controller.setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        // Lets the frames that are due run, so that the window is laid out as it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The shown text (not an editor's) that reads as given, in the view or below it; null when none. */
    public static View find(View view, String text) {
        if (view instanceof TextView && !(view instanceof EditText) && view.isShown()
                && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the text shows: the screens load their cursors in the background. */
    public static View waitFor(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View found = find(activity.getWindow().getDecorView(), text);
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + text);
    }

    @Test
    public void start() throws IOException {
        Activity activity = launch().get();
        File shot = screenshot(activity, new File("target/start.png").getAbsoluteFile());
        System.out.println("Screenshot of " + activity.getClass().getName() + ": " + shot);
    }
}
