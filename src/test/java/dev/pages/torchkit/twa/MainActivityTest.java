/*
 * Robolectric tests that drive MainActivity only through what the screen shows: start prepares the
 * phone and builds the activity, find and tap work on the window's decor view, and torch reads the
 * shadow camera. Time moves only when the main looper is idled, so after and at decide exactly
 * when blinkers are checked. Every test calls start first, because a and app stay null until then.
 */
package dev.pages.torchkit.twa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SCHOOL = "https://maplebrook-academy.example", BANNER = "Maplebrook Academy · our online school";
    private ActivityController<MainActivity> app;
    private MainActivity a;
    private long tapped;

    /**
     * Start.phone must run before the activity is built so the activity finds the camera and both
     * sensors; passing false gives a camera without a flash.
     */
    private void start(boolean flash) throws Exception { Start.phone(flash); app = Robolectric.buildActivity(MainActivity.class).setup(); a = app.get(); }
    private View find(String label) { return Start.find(a.getWindow().getDecorView(), label); }
    private void tap(String label) { Start.tap(a.getWindow().getDecorView(), label); }
    /**
     * Reads the torch state of camera 0, the only camera Start.phone adds.
     */
    private boolean torch() { return shadowOf((CameraManager) a.getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0"); }
    private void after(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    /** Rebuilding the screen moves Robolectric's clock on, so blinker times count from just before the tap. */
    private void tapTimed(String label) { tapped = SystemClock.uptimeMillis(); tap(label); }
    /**
     * Idles only for the time still missing to reach tapped + ms; with tapped at 1000 and the
     * clock at 1005, at(94) idles 89 ms and stops at 1094.
     */
    private void at(long ms) { after(tapped + ms - SystemClock.uptimeMillis()); }

    @Test public void startShowsHomeScreenAndHouseBanner() throws Exception {
        start(true);
        for (String s : new String[] {"TorchKit", "Turn torch ON", "Strobe speed", "Start the strobe", "Flash SOS (... --- ...)", "Screen light", "Compass", "Spirit level", "About TorchKit", BANNER})
            assertNotNull(s, find(s));
    }

    @Test public void torchGoesOnThenOffAndTheLabelFollows() throws Exception {
        start(true);
        tap("Turn torch ON"); assertTrue(torch()); assertNotNull(find("Turn torch OFF"));
        tap("Turn torch OFF"); assertFalse(torch()); assertNotNull(find("Turn torch ON"));
    }

    @Test public void torchWithoutFlashOnlyToasts() throws Exception {
        start(false);
        tap("Turn torch ON");
        assertEquals("This phone has no camera flash to use as a torch", ShadowToast.getTextOfLatestToast());
    }

    @Test public void strobeFlipsAtTheSeekBarsDelayAndStopLeavesItOff() throws Exception {
        start(true); tap("Flash SOS (... --- ...)");
        View label = find("Strobe speed"); ViewGroup body = (ViewGroup) label.getParent();
        ((SeekBar) body.getChildAt(body.indexOfChild(label) + 1)).setProgress(9);
        tapTimed("Start the strobe"); assertTrue(torch());
        at(94); assertTrue(torch()); at(95); assertFalse(torch()); at(190); assertTrue(torch());
        // Waiting a second after stop checks that no pending flip turns the torch back on.
        tap("Stop the strobe"); assertFalse(torch()); after(1000); assertFalse(torch());
    }

    @Test public void sosPlaysTheMorsePatternThenRestsSevenUnitsAndStopLeavesItOff() throws Exception {
        start(true); tap("Start the strobe");
        tapTimed("Flash SOS (... --- ...)");
        List<Integer> pat = Morse.pattern("SOS"); long t = 0;
        // Each step lasts its units times 220 ms and is checked at its first and last millisecond,
        // even steps lit and odd ones dark; the first dot is checked at 0 and 219, its gap at 220
        // and 439.
        for (int i = 0; i < pat.size(); t += pat.get(i++) * 220L) { at(t); assertEquals("step " + i, i % 2 == 0, torch()); at(t + pat.get(i) * 220L - 1); assertEquals("step " + i, i % 2 == 0, torch()); }
        // After the last dot the torch stays dark for seven units, 7 × 220 = 1540 ms, so it is
        // still off at 1539 and lit again at 1540.
        at(t); assertFalse(torch()); at(t + 1539); assertFalse(torch()); at(t + 1540); assertTrue(torch());
        tap("Stop SOS"); assertFalse(torch()); after(3000); assertFalse(torch());
    }

    @Test public void screenLightIsFullBrightnessAndATapGivesItBack() throws Exception {
        start(true);
        tap("Screen light");
        assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0f);
        tap("Tap anywhere to go back");
        // -1 is the window's no-override value, which hands brightness back to the system setting.
        assertEquals(-1f, a.getWindow().getAttributes().screenBrightness, 0f);
        assertNotNull(find("Turn torch ON")); assertNotNull(find(BANNER));
    }

    @Test public void compassWaitsForBothSensorsThenNamesThePoint() throws Exception {
        start(true);
        Start.reading(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        assertNotNull(find("Reading the sensors..."));
        Start.reading(Sensor.TYPE_MAGNETIC_FIELD, 3.47f, 19.7f, -40f);
        assertNotNull(find("Heading 350°  N"));
        Start.reading(Sensor.TYPE_MAGNETIC_FIELD, -14.14f, -14.14f, -40f);
        assertNotNull(find("Heading 135°  SE"));
    }

    @Test public void levelShowsTiltAndLevelOnlyWithinPointSix() throws Exception {
        start(true);
        Start.reading(Sensor.TYPE_ACCELEROMETER, 0.5f, -0.5f, 9.8f);
        // Readings of 0.5 on both side axes count as level, while 1 on the side axis in the next
        // reading does not.
        assertNotNull(find("Side tilt 3°, forward tilt -3°  ·  LEVEL"));
        Start.reading(Sensor.TYPE_ACCELEROMETER, 1f, 0.2f, 9.8f);
        assertNotNull(find("Side tilt 6°, forward tilt 1°"));
    }

    @Test public void aboutShowsItsTextsVisitsTheSchoolAndGoesBack() throws Exception {
        start(true);
        tap("About TorchKit"); assertNotNull(find("From our house"));
        tap("Visit our school");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction()); assertEquals(SCHOOL, i.getDataString());
        tap("Back"); assertNotNull(find("Turn torch ON"));
    }

    @Test public void houseBannerOpensTheSchoolOrToastsWithoutABrowser() throws Exception {
        start(true);
        tap(BANNER);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction()); assertEquals(SCHOOL, i.getDataString());
        // From here startActivity throws when no activity matches the intent, so the second tap
        // reaches the banner's catch and shows the toast.
        shadowOf(a.getApplication()).checkActivities(true);
        tap(BANNER);
        assertEquals("No browser is available on this phone", ShadowToast.getTextOfLatestToast());
    }

    @Test public void admobBannerTakesTheSlotWhenAUnitIsConfigured() throws Exception {
        // The unit id is static, so the finally block clears it again; otherwise every later test
        // in the same run would see AdMob as live.
        AdsConfig.bannerUnitId = "ca-app-pub-0000000000000000/0000000000";
        try {
            start(true);
            // find returns the Test banner text that the AdView adds in loadAd, and its parent is
            // the AdView itself.
            AdView ad = (AdView) find("Test banner").getParent();
            assertEquals(AdsConfig.bannerUnitId, ad.getAdUnitId()); assertNull(find(BANNER));
        } finally { AdsConfig.bannerUnitId = null; }
    }

    @Test public void pauseStopsTheStrobeAndSensorsAndResumeListensAgain() throws Exception {
        start(true);
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        tap("Start the strobe"); assertTrue(torch());
        // Pausing must switch the torch off and unregister the activity as a sensor listener; the
        // wait after it checks that no strobe step was left scheduled.
        app.pause(); assertFalse(torch()); assertFalse(shadowOf(sm).hasListener(a));
        after(1000); assertFalse(torch());
        app.resume(); assertTrue(shadowOf(sm).hasListener(a));
    }
}
