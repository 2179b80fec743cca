package com.android.remindmessage;

import static com.android.remindmessage.TestSupport.runJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.remindmessage.constants.Constant;
import com.android.remindmessage.database.AppDatabase;
import com.android.remindmessage.database.PushTableDao;
import com.android.remindmessage.utils.SP;
import com.android.remindmessage.view.AboutWindow;
import com.android.remindmessage.view.BottomMenu;
import com.android.remindmessage.view.RetryMenu;
import com.android.remindmessage.view.SettingMenu;
import com.android.remindmessage.view.dialog.DownloadMainDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 3 to 6 and 14: the dialog's choices, its popups and the events they save. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private PushTableDao dao() {
        return AppDatabase.getDatabase(app).getPushTableDao();
    }

    private PopupWindow click(View parent, int id) {
        parent.findViewById(id).performClick();
        return shadowOf(app).getLatestPopupWindow();
    }

    private PopupWindow click(DownloadMainDialog dialog, int id) {
        return click(dialog.getWindow().getDecorView(), id);
    }

    /** Shows the due push for the third time, having put it off twice, and presses "later". */
    private PopupWindow laterOnThirdTry() throws Exception {
        for (int i = 0; i < 2; i++) {
            click(click(runJob(), R.id.btn_later).getContentView(), R.id.tv_remind_later);
        }
        return click(runJob(), R.id.btn_later);
    }

    @Test
    public void laterShowsBottomMenuWhoseChoicesCloseThePopupOrTheDialog() throws Exception {
        DownloadMainDialog dialog = runJob();
        View mask = dialog.findViewById(R.id.mask);
        PopupWindow menu = click(dialog, R.id.btn_later);
        assertTrue(menu instanceof BottomMenu && menu.isShowing());
        assertEquals(View.VISIBLE, mask.getVisibility());

        click(menu.getContentView(), R.id.tv_cancel);
        assertFalse(menu.isShowing());
        assertEquals(View.GONE, mask.getVisibility());
        assertTrue(dialog.isShowing());

        click(click(dialog, R.id.btn_later).getContentView(), R.id.tv_remind_later);
        assertFalse(dialog.isShowing());
        assertFalse(Constant.sDownloadDialogShow);
        assertEquals(1, dao().getShowingPush().pushId);
        assertEquals("1:View00 1:Event01_02 1:Event01_01", TestSupport.trackerRows());
    }

    @Test
    public void thirdTryLaterOpensRetryMenuWhoseChoicesConfirmOrClose() throws Exception {
        PopupWindow retry = laterOnThirdTry();
        assertTrue(retry instanceof RetryMenu);
        click(retry.getContentView(), R.id.btn_update_now);
        assertEquals("https://reminder.invalid/download/1", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(2, dao().getShowingPush().pushId);
        assertTrue(TestSupport.trackerRows().endsWith("1:View00 1:Event04_01"));

        retry = laterOnThirdTry();
        click(retry.getContentView(), R.id.btn_close);
        assertFalse(retry.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(dao().getShowingPush());
        assertFalse(Constant.sDownloadDialogShow);
    }

    @Test
    public void gearStoresUpgradeSettingsAndOpensAboutWhoseCloseClosesTheDialog() throws Exception {
        DownloadMainDialog dialog = runJob();
        PopupWindow settings = click(dialog, R.id.iv_setting);
        assertTrue(settings instanceof SettingMenu);
        click(settings.getContentView(), R.id.setting_one);
        assertEquals("0_2", SP.getSP().getString(Constant.PREF_UPGRADE_OPTION));

        click(click(dialog, R.id.iv_setting).getContentView(), R.id.setting_auto);
        assertEquals(SettingMenu.AUTO_UPDATE, SP.getSP().getString(Constant.PREF_UPGRADE_AUTO));
        assertEquals("1_2", SP.getSP().getString(Constant.PREF_UPGRADE_OPTION));

        PopupWindow about = click(click(dialog, R.id.iv_setting).getContentView(), R.id.setting_about);
        assertTrue(about instanceof AboutWindow && about.isShowing());
        TextView info = about.getContentView().findViewById(R.id.tv_update_info);
        assertEquals("Faster start-up and security fixes.", info.getText().toString());
        click(about.getContentView(), R.id.tv_close);
        assertFalse(about.isShowing() || dialog.isShowing());
        assertEquals(2, dao().getShowingPush().pushId);
        assertEquals("1:View00 1:Event02_01 1:Event02_03 1:Event02_04 1:Event03_02",
                TestSupport.trackerRows());
    }

    @Test
    public void dialogWithoutStoredPushShowsBrandLogoAndOpensAbout() throws Exception {
        DownloadMainDialog dialog = new DownloadMainDialog(app);
        dialog.setPushId(99);
        dialog.show();
        dialog.setLogo(TestSupport.base + "/icon.png");
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_logo)).getDrawable());
        PopupWindow about = click(click(dialog, R.id.iv_setting).getContentView(), R.id.setting_about);
        assertTrue(about instanceof AboutWindow && about.isShowing());
    }
}
