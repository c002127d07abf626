/*
 * Runs a pocket tool in one activity: a camera-flash torch, a strobe and a repeating Morse SOS, a
 * white full-screen light, and a compass and spirit level fed by the accelerometer and
 * magnetometer. onCreate picks the first camera that reports a flash and builds a header, a
 * scrolling body and an ad slot, then home() fills the body. Every screen switch clears the body
 * and rebuilds it. Blinking runs on delayed posts to one main-thread Handler and is steered by the
 * strobing and sosRunning flags, which stopBlinkers clears along with every pending post. onPause
 * calls stopBlinkers and unregisters the sensors, and onResume registers them again.
 */
package dev.pages.torchkit.twa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements SensorEventListener {
    static final int INK = 0xFF1A1A2E, NAVY = 0xFF12204A, GOLD = 0xFFC9A227;
    private static final int CREAM = 0xFFFFF8EC, GREY = 0xFF6B6B7A, AMBER = 0xFFFF8F00;

    private LinearLayout body;
    /**
     * Stays null when no camera reports a flash or the camera list can't be read, and setTorch
     * checks it before any torch call.
     */
    private String torchId;
    /**
     * Tracks the last successful setTorch call rather than asking the system, so it can drift if
     * another app takes the torch.
     */
    private boolean torchOn = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * strobeDelay is the time in milliseconds between toggles, set from the seek bar as 500 -
     * progress * 45. That gives 500 ms at progress 0 and 95 ms at progress 9, and the default of
     * 320 ms matches progress 4.
     */
    private boolean strobing = false; private int strobeDelay = 320;
    private boolean sosRunning = false;

    private SensorManager sensors;
    private TextView compassView, levelView;
    private BubbleView bubble;
    private final float[] accel = new float[3], mag = new float[3];
    private boolean haveAccel = false, haveMag = false;

    // Flips the torch on every tick while strobing.
    private final Runnable strobeTick = new Runnable() {
        // Each run toggles the torch and reposts itself, so at 320 ms one full on-off cycle takes
        // 640 ms. The flag check ends the loop if a tick was already dequeued when stopBlinkers
        // ran.
        @Override public void run() { if (!strobing) return; setTorch(!torchOn); handler.postDelayed(this, strobeDelay); }
    };

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);

        // House ads always; AdMob only when it is live.
        HouseAds.init(this);
        if (AdsConfig.admobLive()) Ads.init(this);

        CameraManager cm = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Takes the first camera id whose FLASH_INFO_AVAILABLE is true. A null value counts as
            // no flash.
            for (String id : cm.getCameraIdList()) {
                CameraCharacteristics cc = cm.getCameraCharacteristics(id);
                Boolean flash = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (flash != null && flash) { torchId = id; break; }
            }
        } catch (CameraAccessException e) {}
        sensors = (SensorManager) getSystemService(SENSOR_SERVICE);

        LinearLayout root = Ui.column(this); root.setBackgroundColor(CREAM);
        LinearLayout head = Ui.column(this); head.setBackgroundColor(NAVY);
        head.setPadding((int)Ui.dp(this,16),(int)Ui.dp(this,14),(int)Ui.dp(this,16),(int)Ui.dp(this,10));
        head.addView(Ui.tv(this,"TorchKit",21,0xFFFFFFFF,true));
        head.addView(Ui.tv(this,"Light, signal, compass and level in one pocket kit.",13,GOLD,false));
        root.addView(head);

        ScrollView sc = new ScrollView(this);
        body = Ui.column(this); body.setPadding((int)Ui.dp(this,14),(int)Ui.dp(this,12),(int)Ui.dp(this,14),(int)Ui.dp(this,12));
        // A height of 0 with weight 1 makes the scroll area fill the space between the header and
        // the ad slot.
        sc.addView(body); root.addView(sc, new LinearLayout.LayoutParams(-1, 0, 1f));
        LinearLayout adSlot = Ui.column(this); root.addView(adSlot);
        if (AdsConfig.admobLive()) Ads.banner(this, adSlot);
        else { View hb = HouseAds.banner(this); if (hb != null) adSlot.addView(hb); }
        setContentView(root);
        home();
    }

    private void setTorch(boolean on) {
        // Returns without touching torchOn, so the button labels still show the torch as off.
        if (torchId == null) { Toast.makeText(this, "This phone has no camera flash to use as a torch", Toast.LENGTH_LONG).show(); return; }
        try {
            CameraManager cm = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            // torchOn changes only after setTorchMode returns normally, so a thrown exception
            // leaves the previous state in place.
            cm.setTorchMode(torchId, on); torchOn = on;
        } catch (Exception e) { Toast.makeText(this, "The torch could not be switched", Toast.LENGTH_SHORT).show(); }
    }

    private void stopBlinkers() {
        // Passing null removes every pending post on this handler, both strobe ticks and pattern
        // steps. Clearing both flags also makes any step already running return early.
        strobing = false; sosRunning = false; handler.removeCallbacksAndMessages(null);
        if (torchOn) setTorch(false);
    }

    // Play the pattern as light: even steps on, odd steps off, each step lasting its value times unitMs.
    private void playPattern(List<Integer> pat, int unitMs, boolean repeat) {
        // The index and the runnable are held in one-element arrays so the lambda can advance the
        // index and repost itself.
        sosRunning = true; final int[] idx = {0};
        final Runnable[] step = new Runnable[1];
        step[0] = () -> {
            if (!sosRunning) return;
            // At the end of the pattern the torch goes off. With repeat set, the next pass starts
            // after 7 units, which is 1540 ms at 220 ms. Without it, the flag is cleared and
            // home() refreshes the labels.
            if (idx[0] >= pat.size()) {
                setTorch(false);
                if (repeat) { idx[0] = 0; handler.postDelayed(step[0], unitMs * 7L); }
                else { sosRunning = false; home(); }
                return;
            }
            // Even indices light the torch and odd ones darken it. For example, [1,1,3] at 220 ms
            // gives on 220 ms, off 220 ms, on 660 ms, then the end branch.
            setTorch(idx[0] % 2 == 0);
            // Multiplying as long keeps large counts times unitMs from overflowing int.
            long dur = (long) pat.get(idx[0]) * unitMs; idx[0]++;
            handler.postDelayed(step[0], dur);
        };
        // The first step runs synchronously, so the torch is already on when playPattern returns.
        step[0].run();
    }

    private void home() {
        // The whole body is rebuilt on every call, which is how click handlers refresh labels that
        // depend on torchOn, strobing and sosRunning.
        body.removeAllViews();

        Button t = Ui.btn(this, torchOn ? "Turn torch OFF" : "Turn torch ON", AMBER, 0xFFFFFFFF);
        t.setOnClickListener(v -> { setTorch(!torchOn); home(); });
        body.addView(t, Ui.wrapM(this, 6));

        body.addView(Ui.tv(this,"Strobe speed",14,NAVY,true), Ui.wrapM(this,4));
        // Inverts the delay formula: (500 - 320) / 45 = 4. Delays that are not steps of 45 round
        // down in progress.
        SeekBar sb = new SeekBar(this); sb.setMax(9); sb.setProgress((500 - strobeDelay) / 45);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // strobeTick reads strobeDelay on each repost, so a change applies from the next
            // toggle.
            public void onProgressChanged(SeekBar s, int p, boolean u) { strobeDelay = 500 - p * 45; }
            public void onStartTrackingTouch(SeekBar s) {} public void onStopTrackingTouch(SeekBar s) {} });
        body.addView(sb, Ui.wrapM(this,2));
        Button strobe = Ui.btn(this, strobing ? "Stop the strobe" : "Start the strobe", NAVY, 0xFFFFFFFF);
        // stopBlinkers runs before starting, so a running SOS can't interleave its posts with
        // strobe ticks.
        strobe.setOnClickListener(v -> { if (strobing) { stopBlinkers(); home(); } else { stopBlinkers(); strobing = true; strobeTick.run(); home(); } });
        body.addView(strobe, Ui.wrapM(this,4));

        Button sos = Ui.btn(this, sosRunning ? "Stop SOS" : "Flash SOS (... --- ...)", NAVY, 0xFFFFFFFF);
        sos.setOnClickListener(v -> { if (sosRunning) { stopBlinkers(); home(); } else { stopBlinkers(); playPattern(Morse.pattern("SOS"), 220, true); home(); } });
        body.addView(sos, Ui.wrapM(this,4));

        Button screen = Ui.btn(this, "Screen light", NAVY, 0xFFFFFFFF);
        screen.setOnClickListener(v -> screenLight());
        body.addView(screen, Ui.wrapM(this,4));

        body.addView(Ui.tv(this,"Compass",15,NAVY,true), Ui.wrapM(this,6));
        // A new view is created on each home() call, and onSensorChanged writes to whichever
        // instance the field holds at that moment.
        compassView = Ui.tv(this,"Reading the sensors...",16,INK,false);
        body.addView(compassView, Ui.wrapM(this,2));

        body.addView(Ui.tv(this,"Spirit level",15,NAVY,true), Ui.wrapM(this,4));
        bubble = new BubbleView(this);
        bubble.setLayoutParams(new LinearLayout.LayoutParams(-1, (int)Ui.dp(this,120)));
        body.addView(bubble, Ui.wrapM(this,2));
        levelView = Ui.tv(this,"",13,GREY,false); body.addView(levelView, Ui.wrapM(this,2));
        body.addView(Ui.tv(this,"Compass and level readings come from the phone's own sensors; they are guides, not survey instruments.",12,GREY,false), Ui.wrapM(this,4));
        TextView about = Ui.tv(this,"About TorchKit",13,NAVY,true); Ui.center(about);
        about.setOnClickListener(v -> aboutScreen());
        body.addView(about, Ui.wrapM(this,8));
    }

    private void aboutScreen() {
        stopBlinkers();
        body.removeAllViews();
        body.addView(Ui.tv(this,"About TorchKit",18,NAVY,true), Ui.wrapM(this,4));
        body.addView(Ui.tv(this,"TorchKit puts the phone's own light and sensors to work: a torch, a strobe, a true Morse SOS, a bright screen light, a compass and a spirit level. No account, nothing uploaded.",14,INK,false), Ui.wrapM(this,4));
        body.addView(Ui.tv(this,"From our house",15,NAVY,true), Ui.wrapM(this,6));
        body.addView(Ui.tv(this,"TorchKit comes from the same house as Maplebrook Academy, our online school: real teachers and real lessons for children, secondary students, exam candidates and university students, with music and language schools too, all learned from home.",14,INK,false), Ui.wrapM(this,4));
        Button visit = Ui.btn(this,"Visit our school",NAVY,0xFFFFFFFF);
        visit.setOnClickListener(v -> { try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maplebrook-academy.example"))); } catch (Exception e) { Toast.makeText(this,"No browser is available on this phone",Toast.LENGTH_LONG).show(); } });
        body.addView(visit, Ui.wrapM(this,4));
        Button b = Ui.btn(this,"Back",AMBER,0xFFFFFFFF);
        b.setOnClickListener(v -> home());
        body.addView(b, Ui.wrapM(this,4));
    }

    private void screenLight() {
        stopBlinkers();
        body.removeAllViews();
        android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // 1f forces full brightness for this window only. The tap handler's -1f hands brightness
        // back to the system setting.
        attrs.screenBrightness = 1f;
        getWindow().setAttributes(attrs);
        TextView msg = Ui.tv(this,"Tap anywhere to go back",16,0xFF000000,false); Ui.center(msg);
        LinearLayout flash = Ui.column(this); flash.setBackgroundColor(0xFFFFFFFF); flash.addView(msg, new LinearLayout.LayoutParams(-1,-1));
        // The content view was replaced by the white panel, so the full layout is rebuilt before
        // home() fills it.
        flash.setOnClickListener(v -> { android.view.WindowManager.LayoutParams a = getWindow().getAttributes(); a.screenBrightness = -1f; getWindow().setAttributes(a); setContentView(currentRoot()); home(); });
        setContentView(flash);
    }

    /**
     * Repeats the layout built in onCreate and reassigns body to the new column. It must run
     * before home(), which fills whatever body points to.
     */
    private View currentRoot() {
        LinearLayout root = Ui.column(this); root.setBackgroundColor(CREAM);
        LinearLayout head = Ui.column(this); head.setBackgroundColor(NAVY);
        head.setPadding((int)Ui.dp(this,16),(int)Ui.dp(this,14),(int)Ui.dp(this,16),(int)Ui.dp(this,10));
        head.addView(Ui.tv(this,"TorchKit",21,0xFFFFFFFF,true));
        head.addView(Ui.tv(this,"Light, signal, compass and level in one pocket kit.",13,GOLD,false));
        root.addView(head);
        ScrollView sc = new ScrollView(this);
        body = Ui.column(this); body.setPadding((int)Ui.dp(this,14),(int)Ui.dp(this,12),(int)Ui.dp(this,14),(int)Ui.dp(this,12));
        sc.addView(body); root.addView(sc, new LinearLayout.LayoutParams(-1, 0, 1f));
        LinearLayout adSlot = Ui.column(this); root.addView(adSlot);
        if (AdsConfig.admobLive()) Ads.banner(this, adSlot);
        else { View hb = HouseAds.banner(this); if (hb != null) adSlot.addView(hb); }
        return root;
    }

    // ---- sensors ----
    @Override protected void onResume() {
        super.onResume();
        if (sensors != null) {
            Sensor a = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor m = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            // Each sensor is registered only if the device has one. A phone without a magnetometer
            // still gets the level.
            if (a != null) sensors.registerListener(this, a, SensorManager.SENSOR_DELAY_UI);
            if (m != null) sensors.registerListener(this, m, SensorManager.SENSOR_DELAY_UI);
        }
    }
    /**
     * Stopping the blinkers here also turns the torch off when the activity leaves the foreground.
     */
    @Override protected void onPause() { super.onPause(); if (sensors != null) sensors.unregisterListener(this); stopBlinkers(); }

    @Override public void onSensorChanged(SensorEvent e) {
        if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copies the values so the latest reading of each sensor is kept for combining in the
            // compass step.
            System.arraycopy(e.values, 0, accel, 0, 3); haveAccel = true;
            if (bubble != null) bubble.setTilt(accel[0], accel[1]);
            if (levelView != null) {
                // Estimates each tilt angle against a fixed 9.81 gravity. For example, 9.81 on the
                // x axis gives 45 degrees.
                double roll = Math.toDegrees(Math.atan2(accel[0], 9.81));
                double pitch = Math.toDegrees(Math.atan2(accel[1], 9.81));
                // A threshold of 0.6 on both axes is about 3.5 degrees by the same formula.
                boolean lvl = Math.abs(accel[0]) < 0.6 && Math.abs(accel[1]) < 0.6;
                levelView.setText(String.format(Locale.UK, "Side tilt %.0f\u00b0, forward tilt %.0f\u00b0%s", roll, pitch, lvl ? "  \u00b7  LEVEL" : ""));
            }
        } else if (e.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(e.values, 0, mag, 0, 3); haveMag = true;
        }
        // The heading is computed only once at least one reading from each sensor has arrived.
        if (haveAccel && haveMag && compassView != null) {
            float[] R = new float[9];
            // getRotationMatrix returns false when the readings can't yield a rotation, and the
            // heading then keeps its last text.
            if (SensorManager.getRotationMatrix(R, null, accel, mag)) {
                float[] o = new float[3]; SensorManager.getOrientation(R, o);
                // The azimuth arrives in the range -180 to 180 degrees, and +360 then % 360 maps
                // it to 0 to 360. For example, -90 becomes 270.
                double az = (Math.toDegrees(o[0]) + 360) % 360;
                String[] pts = {"N","NE","E","SE","S","SW","W","NW"};
                // Rounds to the nearest 45-degree sector, and % 8 wraps 360 back to N. For
                // example, 350 / 45 rounds to 8, which gives N.
                String dir = pts[(int)Math.round(az / 45.0) % 8];
                compassView.setText(String.format(Locale.UK, "Heading %.0f\u00b0  %s", az, dir));
            }
        }
    }
    @Override public void onAccuracyChanged(Sensor s, int a) {}

    // Simple spirit level: a ring with a dot that moves with tilt.
    static final class BubbleView extends View {
        private float tx = 0, ty = 0;
        private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG), dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        BubbleView(Context c) { super(c); ring.setStyle(Paint.Style.STROKE); ring.setStrokeWidth(4f); ring.setColor(NAVY); dot.setColor(AMBER); }
        /**
         * Clamping to ±9.8 keeps the dot within the ring radius.
         */
        void setTilt(float x, float y) { tx = Math.max(-9.8f, Math.min(9.8f, x)); ty = Math.max(-9.8f, Math.min(9.8f, y)); invalidate(); }
        @Override protected void onDraw(Canvas c) {
            super.onDraw(c);
            // The ring radius is the smaller half-dimension minus 8 px.
            float cx = getWidth()/2f, cy = getHeight()/2f, r = Math.min(cx,cy) - 8f;
            c.drawCircle(cx, cy, r, ring); c.drawCircle(cx, cy, 3f, ring);
            // The dot moves opposite to x acceleration and with y acceleration. For example, tx =
            // 4.9 puts it half a radius left of centre.
            float dx = cx - tx/9.8f * r, dy = cy + ty/9.8f * r;
            c.drawCircle(dx, dy, 12f, dot);
        }
    }
}
