package com.android.remindmessage.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.remindmessage.R;
import com.android.remindmessage.bean.RemindMessageBean;
import com.android.remindmessage.data.TrackerReport;
import com.android.remindmessage.database.AppDatabase;
import com.android.remindmessage.database.PushTable;
import com.android.remindmessage.utils.NotifyPictureDownloadUtil;
import com.android.remindmessage.utils.PhoneUtil;
import com.android.remindmessage.utils.SecurityUtil;
import com.transsion.core.CoreUtil;
import com.transsion.json.Tson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Popup showing an icon and update notes for the push set via setPushId; clicks are reported as
 * tracker events.
 */
public class AboutWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private static final String EVENT_ID = "Event03_0";
    private Context mContext;
    private ImageView launcherIcon;
    private TextView updateInfo;
    private OnCloseListener mListener;
    private int mPushId;

    public interface OnCloseListener {

        void onClose();
    }

    public AboutWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        // Keeps the application context so the popup does not hold the hosting activity alive.
        mContext = contentView.getContext().getApplicationContext();
        // A background drawable must be set, or an outside touch will not dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
        initView(contentView);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mListener = listener;
    }

    private void initView(View view) {
        view.findViewById(R.id.tv_close).setOnClickListener(this);
        Button confirm = view.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(this);
        launcherIcon = view.findViewById(R.id.iv_launcher_icon);
        updateInfo = view.findViewById(R.id.tv_update_info);
        PhoneUtil.setBtnBgByBrand(confirm);
    }

    /**
     * Call setPushId first: getPushData looks up mPushId and returns null when no row matches,
     * which makes the flag check throw.
     */
    public void setLauncherIcon(String launcherIconUrl) {
        RemindMessageBean.Push push = getPushData();
        if (push.getIsDownloadIcon() == 0) {
            int deviceOsType = SecurityUtil.getDeviceOsType();
            Bitmap sourceBmp = null;
            // An OS type other than 1, 2 or 3 leaves sourceBmp null, so the icon is drawn from an
            // empty bitmap.
            if (deviceOsType == SecurityUtil.HIOS) {
                sourceBmp = BitmapFactory.decodeResource(CoreUtil.getContext().getResources(), R.mipmap.hios);
            } else if (deviceOsType == SecurityUtil.XOS) {
                sourceBmp = BitmapFactory.decodeResource(CoreUtil.getContext().getResources(), R.mipmap.xos);
            } else if (deviceOsType == SecurityUtil.ITEL) {
                sourceBmp = BitmapFactory.decodeResource(CoreUtil.getContext().getResources(),R.mipmap.itel);
            }
            Drawable drawable = new BitmapDrawable(CoreUtil.getContext().getResources(), sourceBmp);
            launcherIcon.setImageDrawable(drawable);
        } else {
            // A failed download leaves whatever icon the view already had.
            NotifyPictureDownloadUtil.downloadPicture(launcherIconUrl, new NotifyPictureDownloadUtil.DrawableDownloadCallBack() {
                @Override
                public void onSucceed(Drawable icon, Drawable picture) {
                    launcherIcon.setImageDrawable(icon);
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    /**
     * Only the first color="#..." attribute is recoloured; every occurrence of that exact text is
     * replaced, but other colours stay as sent.
     */
    public void setUpdateInfo(String updateInfo) {
        try {
            String oldString = "color=\"#.*?\"";
            String newColor = "color=\"#222222\"";
            // Uses dark text by default and light text in night mode so the notes stay readable.
            int ui_mode = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (ui_mode == Configuration.UI_MODE_NIGHT_YES) {
                newColor = "color=\"#DEDEDE\"";
            }
            Pattern pattern = Pattern.compile(oldString);
            Matcher matcher = pattern.matcher(updateInfo);
            if (matcher.find()) {
                String group = matcher.group();
                updateInfo = updateInfo.replace(group, newColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.updateInfo.setText(Html.fromHtml(updateInfo));
    }

    @Override
    public void onClick(View v) {
        // Reported suffix: 1 for confirm, 2 for close, 0 for any other view, e.g. "Event03_0" + 1
        // gives "Event03_01".
        int clickPosition = 0;
        if (v.getId() == R.id.btn_confirm) {
            dismiss();
            clickPosition = 1;
        } else if (v.getId() == R.id.tv_close) {
            clickPosition = 2;
            dismiss();
            if (mListener != null) {
                mListener.onClose();
            }
        }
        TrackerReport.getInstance().saveInstallEvent(mPushId, EVENT_ID + clickPosition);
        dismiss();
    }

    @Override
    public void onDismiss() {
    }

    public void setPushId(int pushId) {
        mPushId = pushId;
    }

    private RemindMessageBean.Push getPushData() {
        AppDatabase db = AppDatabase.getDatabase(mContext);
        PushTable pushTable = db.getPushTableDao().getPushByPushId(mPushId);
        if (pushTable != null) {
            return Tson.fromJson(pushTable.pushBeanStr, RemindMessageBean.Push.class);
        }
        return null;
    }

}
