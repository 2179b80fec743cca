package com.android.remindmessage.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.android.remindmessage.R;
import com.android.remindmessage.data.TrackerReport;
import com.android.remindmessage.logic.ILogicListener;

/**
 * Popup under the reminder dialog for "later": "Remind me later" closes the popup and then the
 * whole dialog through DismissListener; "Cancel" closes the popup only.
 */
public class BottomMenu extends PopupWindow implements View.OnClickListener {

    private static final String EVENT_ID = "Event0";
    /**
     * Tells the menus apart in the events they save: "Event0" + type + "_0" + click position.
     */
    private final int mType;
    int mPushId;
    ILogicListener mLogicListener;
    private DismissListener mDismissListener;

    public interface DismissListener {
        void onDismiss();
    }

    public BottomMenu(View contentView, int width, int height, int type) {
        super(contentView, width, height);
        mType = type;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
        initView(contentView);
    }

    void initView(View view) {
        view.findViewById(R.id.tv_remind_later).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean remindLater = v.getId() == R.id.tv_remind_later;
        saveEvent(remindLater ? 1 : 2);
        dismiss();
        if (remindLater) {
            closeDialog();
        }
    }

    void saveEvent(int clickPosition) {
        TrackerReport.getInstance().saveInstallEvent(mPushId, EVENT_ID + mType + "_0" + clickPosition);
    }

    void closeDialog() {
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    public void setPushId(int pushId) {
        mPushId = pushId;
    }

    public void setLogicListener(ILogicListener listener) {
        mLogicListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        mDismissListener = listener;
    }
}
