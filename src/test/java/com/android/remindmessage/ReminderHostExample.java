package com.android.remindmessage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.remindmessage.constants.Constant;
import com.android.remindmessage.view.dialog.DownloadMainDialog;
import com.obveTec.update.ReminderAppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part, run only by the README's start command: starts the SDK against the reminder
 * server stand-in on this machine, runs the scheduled job as the system would and prints the
 * dialog it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderHostExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Constant.DEBUG_SERVER_URL = "http://localhost:8000/push.json";
        ReminderAppInitializer.init(app, true, true);

        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        final JobService service = Robolectric.setupService(
                Class.forName(job.getService().getClassName()).asSubclass(JobService.class));
        service.onStartJob(null);
        TestSupport.idleUntil(() -> shadowOf(service).getIsJobFinished());

        DownloadMainDialog dialog = (DownloadMainDialog) ShadowDialog.getLatestDialog();
        if (dialog == null) {
            System.out.println("No reminder was shown.");
            return;
        }
        System.out.println("Title: " + dialog.title.getText());
        System.out.println("Description: " + ((TextView) dialog.findViewById(R.id.tv_download_desc1)).getText());
        System.out.println("Second description: " + ((TextView) dialog.findViewById(R.id.tv_download_desc2)).getText());
        System.out.println("Logo set: " + (((ImageView) dialog.findViewById(R.id.iv_logo)).getDrawable() != null));
    }
}
