package com.android.remindmessage.view;

import android.view.View;

import com.android.remindmessage.R;

/**
 * Shown instead of BottomMenu once the update has been put off several times: "Update now"
 * confirms, "Close" closes; both then close the popup and the dialog.
 */
public class RetryMenu extends BottomMenu {

    private static final int TYPE_RETRY = 4;

    public RetryMenu(View contentView, int width, int height) {
        super(contentView, width, height, TYPE_RETRY);
    }

    @Override
    void initView(View view) {
        view.findViewById(R.id.btn_update_now).setOnClickListener(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean updateNow = v.getId() == R.id.btn_update_now;
        saveEvent(updateNow ? 1 : 2);
        if (mLogicListener != null) {
            if (updateNow) {
                mLogicListener.confirm();
            } else {
                mLogicListener.close();
            }
        }
        dismiss();
        closeDialog();
    }
}
