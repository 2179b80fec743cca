package com.android.remindmessage.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.remindmessage.bean.RemindMessageBean;
import com.android.remindmessage.constants.Constant;
import com.android.remindmessage.database.AppDatabase;
import com.android.remindmessage.database.PushTable;
import com.android.remindmessage.database.PushTableDao;
import com.android.remindmessage.log.CS;
import com.android.remindmessage.logic.ILogicListener;
import com.android.remindmessage.utils.PhoneUtil;
import com.android.remindmessage.view.dialog.DownloadMainDialog;
import com.transsion.json.Tson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the reminders from the server, stores the new pushes and shows the one that is due.
 */
public class ReminderJobService extends JobService {

    /**
     * One id, so a second init replaces the first job.
     */
    private static final int JOB_ID = 1001;
    private static final int TIMEOUT_MS = 15000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void startJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, ReminderJobService.class))
                .setPeriodic(JobInfo.getMinPeriodMillis())
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPushes();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        remind();
                        jobFinished(params, false);
                    }
                });
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * A failed request is only logged; the stored pushes are still reminded.
     */
    private void fetchPushes() {
        String url = CS.DEBUG_SERVER ? Constant.DEBUG_SERVER_URL : Constant.RELEASE_SERVER_URL;
        try {
            RemindMessageBean bean = Tson.fromJson(get(url), RemindMessageBean.class);
            if (bean == null || bean.data == null) {
                return;
            }
            PushTableDao dao = AppDatabase.getDatabase(this).getPushTableDao();
            for (RemindMessageBean.Push push : bean.data) {
                dao.insertIfNew(push.getPushId(), Tson.toJson(push));
            }
        } catch (Exception e) {
            CS.log.e(Constant.TAG, "fetch reminders failed: " + e);
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void remind() {
        final PushTableDao dao = AppDatabase.getDatabase(this).getPushTableDao();
        final PushTable pushTable = dao.getShowingPush();
        if (pushTable == null || Constant.sDownloadDialogShow || !PhoneUtil.hasShowDialogPermission()) {
            return;
        }
        dao.addShowCount(pushTable.pushId);
        final RemindMessageBean.Push push = Tson.fromJson(pushTable.pushBeanStr, RemindMessageBean.Push.class);
        DownloadMainDialog dialog = new DownloadMainDialog(this);
        dialog.setPushId(pushTable.pushId);
        dialog.setThirdTry(pushTable.showCount + 1 >= 3);
        dialog.setLogicListener(new ILogicListener() {
            @Override
            public void confirm() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.getDownloadUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    CS.log.e(Constant.TAG, "open download link failed: " + e);
                }
                close();
            }

            @Override
            public void close() {
                dao.markDone(pushTable.pushId);
                Constant.sDownloadDialogShow = false;
            }
        });
        dialog.show();
        // The dialog's views exist only after show.
        dialog.setDownloadDesc1(push.getDownloadDesc1());
        dialog.setDownloadDesc2(push.getDownloadDesc2());
        dialog.setLogo(push.getIconUrl());
        Constant.sDownloadDialogShow = true;
    }
}
