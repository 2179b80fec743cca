/*
 * Robolectric tests of the progress ring and the utility classes. Each test sets platform state
 * through shadows, such as usage events, subscriber ids, StatFs counts, brands and home resolvers,
 * then checks one utility's result. The only shared field is the current test application, so
 * every test arranges all of its own inputs.
 */
package com.android.remindmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.android.remindmessage.usageapp.FileRecordRecentUsageApp;
import com.android.remindmessage.usageapp.RecentUsageAppManager;
import com.android.remindmessage.usageapp.SystemRecordRecentUsageApp;
import com.android.remindmessage.utils.PhoneUtil;
import com.android.remindmessage.utils.SP;
import com.android.remindmessage.utils.SecurityUtil;
import com.android.remindmessage.utils.StorageUtils;
import com.android.remindmessage.view.CircleRotateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Jobs 7 to 13: the progress ring and the utility calls. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Robolectric gives each test a fresh application, so files and preferences start empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recentAppsFromRecordFileAreDistinctAndConsumed() throws Exception {
        // Mode 0 is MODE_PRIVATE. "a.b" appears twice in the record so the test can check that the
        // result drops duplicates.
        try (FileOutputStream out = app.openFileOutput(FileRecordRecentUsageApp.RECENT_APP_USAGE_FILE, 0)) {
            out.write("{\"data\":[{\"packageName\":\"a.b\"},{\"packageName\":\"c.d\"},{\"packageName\":\"a.b\"}]}".getBytes());
        }
        RecentUsageAppManager manager = RecentUsageAppManager.getInstance(app);
        List<String> apps = manager.getRecentUsageApps(false);
        assertEquals(new HashSet<>(Arrays.asList("a.b", "c.d")), new HashSet<>(apps));
        assertEquals(2, apps.size());
        // The second call comes back empty, which shows the first read used up the record.
        assertTrue(manager.getRecentUsageApps(false).isEmpty());
        // The manager comes from getInstance, so it is shut down before the next test.
        manager.onDestroy();
    }

    @Test
    public void recentAppsFromSystemRecordUseTenAndThirtyMinuteWindows() {
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Events at 40, 20, 5 and 4 minutes ago move apps to the foreground; the one at 3 minutes
        // ago moves an app to the background.
        shadowOf(usage).addEvent("old.app", now - 40 * 60000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent("half.app", now - 20 * 60000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent("new.app", now - 5 * 60000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent("new.app", now - 4 * 60000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent("gone.app", now - 3 * 60000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        SystemRecordRecentUsageApp system = new SystemRecordRecentUsageApp();
        // With true, the 10-minute window keeps new.app once and drops the background-only
        // gone.app. With false, the 30-minute window adds half.app ahead of it, oldest first, and
        // old.app at 40 minutes stays out.
        assertEquals(Arrays.asList("new.app"), system.getRecentUsageApp(true));
        assertEquals(Arrays.asList("half.app", "new.app"), system.getRecentUsageApp(false));
    }

    @Test
    public void preferencesRoundTripAndRemove() {
        SP sp = SP.getSP();
        // The one-argument getString gives "" for a key that was never set.
        assertEquals("", sp.getString("s"));
        sp.putString("s", "v");
        sp.putInt("i", 3);
        sp.putLong("l", 4L);
        sp.putBoolean("b", true);
        assertEquals("v", sp.getString("s", "d"));
        assertEquals(3, sp.getInt("i", 0));
        assertEquals(4L, sp.getLong("l", 0L));
        assertTrue(sp.getBoolean("b", false));
        sp.removeKey("s");
        // After removal the caller's default comes back.
        assertEquals("d", sp.getString("s", "d"));
    }

    @Test
    public void securityUtilEncryptsHashesAndReadsDevice() throws Exception {
        String secret = SecurityUtil.desEncrypt("reminder text");
        assertNotEquals("reminder text", secret);
        assertEquals("reminder text", SecurityUtil.desDecrypt(secret));
        // Encrypting with the key "short" fails, and the method gives "" rather than throwing.
        assertEquals("", SecurityUtil.desEncrypt("reminder text", "short"));

        File file = new File(app.getFilesDir(), "md5.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes());
        }
        // The expected digest is written in Base64, not hex.
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", SecurityUtil.getFileMD5(file));
        // A directory gives null.
        assertNull(SecurityUtil.getFileMD5(app.getFilesDir()));

        String[] brands = {"other", "TECNO", "Infinix", "itel"};
        for (int type = 0; type < brands.length; type++) {
            ShadowBuild.setBrand(brands[type]);
            // The brand index is the expected type: "other" gives -1, TECNO 1, Infinix 2, itel 3.
            assertEquals(type == 0 ? -1 : type, SecurityUtil.getDeviceOsType());
        }
        // The loop leaves the brand at "itel", so only the ITEL constant matches.
        assertTrue(SecurityUtil.isBrandMatch(SecurityUtil.ITEL));
        assertFalse(SecurityUtil.isBrandMatch(SecurityUtil.HIOS));

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460011234567890");
        // Of the id "460011234567890", the first three digits give the MCC "460" and the next two
        // the MNC "01".
        assertEquals("460", SecurityUtil.getMCC());
        assertEquals("01", SecurityUtil.getMNC());
        shadowOf(telephony).setSubscriberId("4600");
        // "4600" is too short for an MNC, and a null id gives an empty MCC; neither throws.
        assertEquals("", SecurityUtil.getMNC());
        shadowOf(telephony).setSubscriberId(null);
        assertEquals("", SecurityUtil.getMCC());
    }

    /**
     * xhdpi is density 2, so 360x640 dp is 720x1280 px.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void phoneUtilReadsScreenCallAndLocale() {
        // 10.3 dp times 2 is 20.6, which rounds to 21.
        assertEquals(21, PhoneUtil.dp2px(app, 10.3f));
        // The size is given height first.
        assertEquals("1280x720", PhoneUtil.getScreenSize(app));
        // Fixes the default locale so the language and country checks don't depend on the host
        // machine.
        Locale.setDefault(Locale.US);
        assertEquals("en_US", PhoneUtil.getLanguage());
        assertEquals("US", PhoneUtil.getCountry());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertFalse(PhoneUtil.isScreenOn(app));
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        assertTrue(PhoneUtil.isScreenLock(app));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(PhoneUtil.isCalling(app));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(PhoneUtil.isCalling(app));
        assertTrue(PhoneUtil.hasShowDialogPermission());
    }

    /**
     * Registers a HOME activity for the package and installs it at version "2.0".
     */
    private void addHome(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Home";
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, info);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = "2.0";
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }

    @Test
    public void phoneUtilFindsHomeAppAndDefaultLauncher() {
        addHome("com.example.home");
        // getLaunchInfo gives the package name and then its version name.
        assertEquals(Arrays.asList("com.example.home", "2.0"), Arrays.asList(PhoneUtil.getLaunchInfo(app)));
        // With a single home app, that app counts as the default.
        assertTrue(PhoneUtil.checkAppLauncherDefault(app, "com.example.home"));

        addHome("com.example.launcher");
        // Once a second home app exists, neither is the default until one is added as a preferred
        // activity.
        assertFalse(PhoneUtil.checkAppLauncherDefault(app, "com.example.launcher"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        app.getPackageManager().addPreferredActivity(filter, 0, null, launcher);
        assertTrue(PhoneUtil.checkAppLauncherDefault(app, "com.example.launcher"));
    }

    @Test
    public void brandPicksColourAndButtonBackground() {
        Button button = new Button(app);
        // TECNO pairs with the blue colour and the hios button background.
        ShadowBuild.setBrand("TECNO");
        assertEquals(app.getColor(R.color.reminder_btn_color_blue), PhoneUtil.getBrandColor());
        PhoneUtil.setBtnBgByBrand(button);
        assertEquals(R.drawable.btn_confirm_hios_bg, shadowOf(button.getBackground()).getCreatedFromResId());
        // Infinix pairs with the green colour and the xos button background.
        ShadowBuild.setBrand("Infinix");
        assertEquals(app.getColor(R.color.reminder_btn_color_green), PhoneUtil.getBrandColor());
        PhoneUtil.setBtnBgByBrand(button);
        assertEquals(R.drawable.btn_confirm_xos_bg, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void storageUtilsFormatsBytesAndChecksSpace() {
        Locale.setDefault(Locale.US);
        // 512 bytes is 512/1024 = 0.50 KB. 107374182 bytes is 102.40 MB, and one byte more reaches
        // 0.1 × 1024³ = 107374182.4, so it switches to 0.10 GB.
        assertEquals("0.50KB", StorageUtils.convertFromByte(512));
        assertEquals("102.40MB", StorageUtils.convertFromByte(107374182));
        assertEquals("0.10GB", StorageUtils.convertFromByte(107374183));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100 blocks, 50 free and 25 available, at ShadowStatFs's default 4096-byte block size.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 25);
        // A download must be strictly smaller than the 25 × 4096 available bytes.
        assertTrue(StorageUtils.isAvailableToDownload(25 * 4096 - 1));
        assertFalse(StorageUtils.isAvailableToDownload(25 * 4096));
        // getUsagePercent gives 25 from these counts, and isLessThanUsagePercent is strict: 25 <
        // 26 but not 25 < 25.
        assertEquals(25, StorageUtils.getUsagePercent());
        assertTrue(StorageUtils.isLessThanUsagePercent(26));
        assertFalse(StorageUtils.isLessThanUsagePercent(25));
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 600, 512);
        // 512 available blocks × 4096 bytes is 2 MiB, reported as 2.
        assertEquals(2, StorageUtils.getAvailableInternalSpace(app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Without mounted storage, even a 0-byte download is refused.
        assertFalse(StorageUtils.isAvailableToDownload(0));
    }

    @Test
    public void circleRotateViewDrawsRingAndArcAndAnimatesWhenShown() {
        // A 10px border is given so the stroke and the inset can be checked.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.borderWidth, "10px").build();
        CircleRotateView view = new CircleRotateView(app, attrs);
        view.layout(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // In a 100px view, the ring's oval starts 5.5 px in.
        assertEquals(5.5f, drawn.getDrawnOval(0).oval.left, 0f);
        assertEquals(10f, drawn.getDrawnOval(0).paint.getStrokeWidth(), 0f);
        assertEquals(app.getColor(R.color.reminder_circle_gray_color), drawn.getDrawnOval(0).paint.getColor());
        // The progress arc starts at the top, -90 degrees.
        assertEquals(-90f, drawn.getDrawnArc(0).startAngle, 0f);
        assertEquals(PhoneUtil.getBrandColor(), drawn.getDrawnArc(0).paint.getColor());

        // Paused frames advance only with the clock, as the ring's phases restart each other.
        ShadowChoreographer.setPaused(true);
        // Attaching the view to a started activity is what starts the animation.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        idleFrames();
        view.draw(canvas);
        // Arc 1 is drawn after 200 ms of frames, and its start has moved past the top.
        assertTrue(drawn.getDrawnArc(1).startAngle > -90f);

        view.setVisibility(View.GONE);
        view.draw(canvas);
        idleFrames();
        view.draw(canvas);
        // Arcs 2 and 3 are drawn before and after frames while the view is hidden; equal starts
        // show the animation stops when the view is not visible.
        assertEquals(drawn.getDrawnArc(2).startAngle, drawn.getDrawnArc(3).startAngle, 0f);
    }

    /**
     * Ten 20 ms steps advance the paused clock by 200 ms, running the frames due at each step.
     */
    private static void idleFrames() {
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
