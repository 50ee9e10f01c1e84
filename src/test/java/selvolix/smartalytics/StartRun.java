package selvolix.smartalytics;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Run by {@link AppStart}: the app's start under Robolectric: the manifest's Application, then the launcher activity
 * (or -Dstart.activity=class[,class...] with -Dstart.extras=key=value,...), the main looper running so the app moves on
 * as on a phone. Each screen shown is rendered to target/screens/NN-Name.png and its visible text printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    static final int MAX_SCREENS = Integer.getInteger("start.screens", 6);
    static final long STEP_MS = Long.getLong("start.stepMs", 3000);

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application " + app.getClass().getName());
        File dir = new File("target/screens");
        dir.mkdirs();
        int n = 0;
        for (String name : System.getProperty("start.activity", "").split(",", -1)) {
            Intent intent = firstIntent(app, name.trim());
            for (int step = 1; intent != null && step <= MAX_SCREENS; step++) {
                Class<? extends Activity> cls = activityClass(intent.getComponent().getClassName());
                if (cls == null) return;
                Activity activity;
                try {
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                    activity = controller.get();
                } catch (RuntimeException e) {
                    System.out.println("[start] " + cls.getSimpleName() + " failed to open: " + e);
                    e.printStackTrace(System.out);
                    break;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
                show(activity, new File(dir, String.format("%02d-%s.png", ++n, cls.getSimpleName())));
                intent = shadowOf(app).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("[start] leaves the app: " + intent);
                    intent = null;
                }
            }
        }
    }

    /** The named activity, else the manifest's MAIN/LAUNCHER activity. */
    static Intent firstIntent(Application app, String name) {
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                System.out.println("[start] the manifest names no launcher activity");
                return null;
            }
            name = found.get(0).activityInfo.name;
        }
        Intent intent = new Intent().setComponent(new ComponentName(app, name));
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("[start] cannot start: " + name + " is not in the build (left out, see README)");
            return null;
        }
    }

    static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        visibleText(root, text);
        System.out.println("[screen] " + activity.getClass().getSimpleName() + " -> " + png + "\n" + text);
    }

    static void visibleText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) out.append("  | ").append(t.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleText(group.getChildAt(i), out);
        }
    }
}
