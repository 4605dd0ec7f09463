/*
 * Runs the whole app as one Robolectric test. The server read from start.server.data runs for the
 * entire test. intent() turns system properties into the first intent, and launch() resolves and
 * builds each activity. Up to five further activity starts are followed, each after settle() has
 * let pending work run. The last activity reached is the one whose texts are printed and whose
 * decor view is drawn.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.StandInServer;

/**
 * The start: does the host's part and no more. It starts the stand-in server, lets Robolectric
 * create App from the manifest, launches the launcher activity (or the activity that the intent
 * given on the command line resolves to, as the system would), follows the activities the app
 * starts, then prints the texts on screen and saves a picture of it as target/start.png.
 *
 * Properties: start.action, start.data, start.type, start.extras ("key=value;key=value"),
 * start.server.data (the stand-in server's data file).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory.
        File data = new File(System.getProperty("start.server.data", "stubs/standin/data.json"));
        StandInServer server = StandInServer.start(StandInServer.readData(data));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Activity activity = launch(app, intent(app));
            // At most five hops, so an app that keeps starting activities cannot hold the test;
            // the loop ends early once no start is recorded.
            for (int hop = 0; hop < 5; hop++) {
                settle();
                // Starts made through the application context are recorded on the application's
                // shadow, and starts made by the activity on its own; the application is checked
                // first.
                Intent next = Shadows.shadowOf(app).getNextStartedActivity();
                if (next == null) {
                    next = Shadows.shadowOf(activity).getNextStartedActivity();
                }
                if (next == null) {
                    break;
                }
                Activity started = launch(app, next);
                // A start that no activity of this app takes leaves the current activity in place.
                if (started != null) {
                    activity = started;
                }
            }
            settle();
            System.out.println("== " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            save(root, new File("target/start.png"));
            System.out.println("== picture: target/start.png");
        } finally {
            // Stopping in finally frees the server even when a launch or the drawing throws.
            server.stop();
        }
    }

    private static Intent intent(Application app) {
        String action = System.getProperty("start.action", "");
        String uri = System.getProperty("start.data", "");
        String type = System.getProperty("start.type", "");
        // With no action and no data the intent is ACTION_MAIN, given CATEGORY_LAUNCHER below;
        // data alone gives ACTION_VIEW; a given action is used as it is.
        Intent intent = new Intent(action.isEmpty() ? (uri.isEmpty() ? Intent.ACTION_MAIN : Intent.ACTION_VIEW) : action);
        if (action.isEmpty() && uri.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // Both values go through setDataAndType because setData and setType each clear the other.
        if (!uri.isEmpty() && !type.isEmpty()) {
            intent.setDataAndType(Uri.parse(uri), type);
        } else if (!uri.isEmpty()) {
            intent.setData(Uri.parse(uri));
        } else if (!type.isEmpty()) {
            intent.setType(type);
        }
        // An empty property gives one empty piece with no '=', which is skipped; "a=b=c" puts
        // extra a with the string "b=c", and "=x" is skipped because its key would be empty.
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // Keeps resolution inside this app, so an implicit intent resolves only to one of its
        // activities.
        intent.setPackage(app.getPackageName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Application app, Intent intent) throws ClassNotFoundException {
        String name;
        // An explicit intent names the class directly; an implicit one is matched against the
        // manifest's intent filters by the package manager.
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("== no activity of this app takes " + intent);
                return null;
            }
            name = info.activityInfo.name;
        }
        System.out.println("== starting " + name + " with " + intent);
        // Class.forName throws ClassNotFoundException when the resolved name is not on the test
        // class path.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() runs the activity through create, start, post-create, resume and visible, so it
        // is on screen before its own starts are looked for.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the main looper and the background work run for a while, as the device would. */
    private static void settle() throws InterruptedException {
        // 40 rounds of 50 ms give background threads about two seconds, with main-thread work run
        // between sleeps; the last idle runs what arrived during the final sleep.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped, even children that are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out at exactly the display size, so at w360dp-h640dp and xhdpi, a
        // density of 2, the picture is 720 by 1280 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when it is missing; otherwise the FileOutputStream would fail.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
