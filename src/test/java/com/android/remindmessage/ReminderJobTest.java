package com.android.remindmessage;

import static com.android.remindmessage.TestSupport.runJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.remindmessage.constants.Constant;
import com.android.remindmessage.database.AppDatabase;
import com.android.remindmessage.database.PushTableDao;
import com.android.remindmessage.log.CS;
import com.android.remindmessage.utils.SP;
import com.android.remindmessage.view.dialog.DownloadMainDialog;
import com.obveTec.update.ReminderAppInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2: the start, the reminder job and the stored pushes. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private PushTableDao dao() {
        return AppDatabase.getDatabase(app).getPushTableDao();
    }

    @Test
    public void initSchedulesOneJobAndSetsFlags() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ReminderAppInitializer.init(null, true, true);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        assertFalse(CS.DEBUG_SERVER || CS.DEBUG_LOG);

        ReminderAppInitializer.init(app, true, true);
        ReminderAppInitializer.init(app, true, true);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertEquals("com.android.remindmessage.service.ReminderJobService",
                scheduler.getAllPendingJobs().get(0).getService().getClassName());
        assertTrue(CS.DEBUG_SERVER && CS.DEBUG_LOG);
    }

    @Test
    public void jobStoresPushesAndShowsTheFirst() throws Exception {
        TestSupport.startServer();
        ShadowBuild.setBrand("TECNO");
        DownloadMainDialog dialog = runJob();

        assertNotNull(dao().getPushByPushId(2));
        assertEquals(1, dao().getShowingPush().pushId);
        assertEquals(1, dao().getShowingPush().showCount);
        assertTrue(dialog.isShowing() && Constant.sDownloadDialogShow);
        assertEquals("System update 1.2 is ready", dialog.title.getText().toString());
        Spanned desc1 = (Spanned) ((TextView) dialog.findViewById(R.id.tv_download_desc1)).getText();
        assertEquals("Faster start-up and security fixes.", desc1.toString());
        ForegroundColorSpan span = desc1.getSpans(0, desc1.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFF222222, span.getForegroundColor());
        assertEquals("Size: 12 MB", ((TextView) dialog.findViewById(R.id.tv_download_desc2)).getText().toString());
        Drawable logo = ((ImageView) dialog.findViewById(R.id.iv_logo)).getDrawable();
        assertNotNull(((BitmapDrawable) logo).getBitmap());
        assertEquals("1:View00", TestSupport.trackerRows());

        // The next run leaves the dialog that is up alone.
        runJob();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void confirmOpensLinkAndNextRunShowsSecondPushWithDownloadedLogo() throws Exception {
        TestSupport.startServer();
        runJob().findViewById(R.id.btn_confirm).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://reminder.invalid/download/1", opened.getDataString());
        assertEquals("1:View00 1:Event00_00", TestSupport.trackerRows());
        assertFalse(Constant.sDownloadDialogShow);

        final DownloadMainDialog dialog = runJob();
        assertEquals("Camera 3.0 is ready", dialog.title.getText().toString());
        final ImageView logo = dialog.findViewById(R.id.iv_logo);
        TestSupport.idleUntil(() -> logo.getDrawable() != null);
        assertTrue(SP.getSP().getBoolean(Constant.PREF_IS_SYSTEM_ICON_CACHED, false));

        Drawable downloaded = logo.getDrawable();
        dialog.setLogo(TestSupport.base + "/missing.png");
        TestSupport.idleUntil(() -> !SP.getSP().getBoolean(Constant.PREF_IS_SYSTEM_ICON_CACHED, true));
        assertSame(downloaded, logo.getDrawable());
    }

    @Test
    public void failedRequestStillShowsStoredPush() throws Exception {
        TestSupport.startServer();
        Constant.DEBUG_SERVER_URL = TestSupport.base + "/missing.json";
        dao().insertIfNew(5, "{\"pushId\":5,\"title\":\"Stored\",\"downloadDesc1\":\"a\",\"isDownloadIcon\":0}");
        assertEquals("Stored", runJob().title.getText().toString());
    }

    @Test
    public void noOverlayPermissionShowsNothing() throws Exception {
        TestSupport.startServer();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .requestedPermissions = new String[]{"android.permission.INTERNET"};
        runJob();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(Constant.sDownloadDialogShow);
        assertEquals(0, dao().getShowingPush().showCount);
    }

    @Test
    public void storedPushesReadBackByIdAndAsShowingPush() {
        dao().insertIfNew(7, "seven");
        dao().insertIfNew(3, "three");
        dao().insertIfNew(3, "again");
        assertEquals("three", dao().getPushByPushId(3).pushBeanStr);
        assertNull(dao().getPushByPushId(4));
        assertEquals(3, dao().getShowingPush().pushId);
        dao().markDone(3);
        assertTrue(dao().getPushByPushId(3).isDone);
        assertEquals(7, dao().getShowingPush().pushId);
        dao().markDone(7);
        assertNull(dao().getShowingPush());
    }
}
