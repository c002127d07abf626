/*
 * Test helpers shared with MainActivityTest, plus a start test for looking at one screen by hand.
 * phone must run before an activity is built, since the activity reads the camera and sensors it
 * registers; find and tap search the decor view by exact text, and reading feeds values to
 * whatever listeners are registered at that moment. start works in a fixed order, taps first, then
 * readings, then idling, so readings arrive on the screen the taps left open.
 */
package dev.pages.torchkit.twa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a phone would, with Robolectric as the phone: a back camera with a flash, an
 * accelerometer and a magnetometer. -Dtap lists labels to tap in order, -Daccel=x,y,z and
 * -Dmag=x,y,z give one reading each, -Dms lets the main looper run; then it prints the screen and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** Gives the phone its flash camera and sensors, as the tests do before building the activity. */
    static void phone(boolean flash) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        CameraManager cm = (CameraManager) c.getSystemService(Context.CAMERA_SERVICE);
        // Turning the torch off at once gives camera 0 a known torch state for the checks that
        // read it.
        shadowOf(cm).addCamera("0", cc); cm.setTorchMode("0", false);
        SensorManager sm = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** Taps the nearest clickable view holding the label, as a finger on that text would. */
    static void tap(View root, String label) {
        View v = find(root, label);
        if (v == null) throw new AssertionError("Nothing on the screen reads \"" + label + "\"");
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static View find(View v, String label) {
        // Searches depth first in child order and returns the first exact match, hidden views
        // included; contentEquals compares the characters only, so a styled text still matches.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label); if (f != null) return f;
        }
        return null;
    }

    /** Delivers one reading to every listener of that sensor, as the phone does. */
    static void reading(int type, float x, float y, float z) {
        // getDefaultSensor only finds sensors that phone added, so phone must have run first.
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(type))
                .setValues(new float[] {x, y, z}).setTimestamp(System.nanoTime()).build());
    }

    static float[] floats(String csv) {
        // Takes the first three numbers of x,y,z; fewer parts throw, and extra parts are ignored.
        String[] p = csv.split(","); return new float[] {Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2])};
    }

    static void texts(View v, StringBuilder out) {
        // A view that is not visible hides its whole subtree, so only what shows on screen is
        // listed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test public void start() throws Exception {
        phone(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        String taps = System.getProperty("tap", "");
        // An unset property splits into one empty label, which isBlank skips; labels are trimmed,
        // so spaces after the commas do not matter.
        for (String label : taps.split(",")) if (!label.isBlank()) tap(a.getWindow().getDecorView(), label.trim());
        if (System.getProperty("accel") != null) { float[] v = floats(System.getProperty("accel")); reading(Sensor.TYPE_ACCELEROMETER, v[0], v[1], v[2]); }
        if (System.getProperty("mag") != null) { float[] v = floats(System.getProperty("mag")); reading(Sensor.TYPE_MAGNETIC_FIELD, v[0], v[1], v[2]); }
        // With no -Dms the looper idles for 0 ms, so anything the app has posted with a delay
        // stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(System.getProperty("ms", "0"))));

        View root = a.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("Screen:\n"); texts(root, out);
        CameraManager cm = (CameraManager) a.getSystemService(Context.CAMERA_SERVICE);
        out.append("Torch: ").append(shadowOf(cm).getTorchMode("0") ? "on" : "off").append('\n');
        if (ShadowToast.getTextOfLatestToast() != null) out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        // Drains the queue of started activities, printing each intent's action and data.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) out.append("Started: ").append(i.getAction()).append(' ').append(i.getData()).append('\n');
        out.append("Brightness: ").append(a.getWindow().getAttributes().screenBrightness).append('\n');

        Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(png));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        try (FileOutputStream f = new FileOutputStream("target/screen.png")) { png.compress(Bitmap.CompressFormat.PNG, 100, f); }
        System.out.print(out.append("Picture: target/screen.png\n"));
    }
}
