package com.android.remindmessage.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.remindmessage.constants.Constant;
import com.android.remindmessage.log.CS;
import com.transsion.core.CoreUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture off the main thread and calls back on the main thread.
 */
public class NotifyPictureDownloadUtil {

    private static final int TIMEOUT_MS = 15000;

    public interface DrawableDownloadCallBack {

        void onSucceed(Drawable icon, Drawable picture);

        void onFailed();
    }

    /**
     * One URL gives both the icon and the picture; an empty URL, an HTTP error or bytes that are
     * no image call onFailed.
     */
    public static void downloadPicture(final String url, final DrawableDownloadCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = TextUtils.isEmpty(url) ? null : fetch(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            callBack.onFailed();
                        } else {
                            Drawable drawable = new BitmapDrawable(CoreUtil.getContext().getResources(), bitmap);
                            callBack.onSucceed(drawable, drawable);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            CS.log.e(Constant.TAG, "download picture failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
