package com.android.remindmessage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.remindmessage.R;
import com.android.remindmessage.bean.RemindMessageBean;
import com.android.remindmessage.constants.Constant;
import com.android.remindmessage.data.TrackerReport;
import com.android.remindmessage.database.AppDatabase;
import com.android.remindmessage.database.PushTable;
import com.android.remindmessage.utils.PhoneUtil;
import com.android.remindmessage.utils.SP;
import com.android.remindmessage.utils.SecurityUtil;
import com.transsion.core.CoreUtil;
import com.transsion.json.Tson;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup for upgrade settings; stores PREF_UPGRADE_AUTO as "1_" or "0_" and PREF_UPGRADE_OPTION as
 * that prefix plus a choice digit 1–3, e.g. "1_2".
 */
public class SettingMenu extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private static final String EVENT_ID = "Event02_0";
    private List<TextView> optionLayouts;
    private Context mContext;
    private OnAboutClick mListener;
    private ImageView autoUpdateFlag;
    private String update;
    /**
     * Prefix values double as the first part of the stored option string.
     */
    public static final String AUTO_UPDATE = "1_";
    public static final String MANUAL_UPDATE = "0_";
    private int mPushId;

    public SettingMenu(View contentView, int width, int height) {
        super(contentView, width, height);
        mContext = contentView.getContext().getApplicationContext();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
        update = SP.getSP().getString(Constant.PREF_UPGRADE_AUTO, MANUAL_UPDATE);
        initView(contentView);
    }

    /**
     * This constructor sets no background drawable, unlike the one above.
     */
    public SettingMenu(View contentView) {
        super(contentView);
        mContext = contentView.getContext().getApplicationContext();
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
        update = SP.getSP().getString(Constant.PREF_UPGRADE_AUTO, MANUAL_UPDATE);
        initView(contentView);
    }

    public void setOnAboutClick(OnAboutClick listener) {
        mListener = listener;
    }

    private void initView(View view) {
        TextView zero = view.findViewById(R.id.setting_zero);
        TextView one = view.findViewById(R.id.setting_one);
        TextView two = view.findViewById(R.id.setting_two);
        optionLayouts = new ArrayList<>();
        optionLayouts.add(zero);
        optionLayouts.add(one);
        optionLayouts.add(two);
        for (TextView textView : optionLayouts) {
            textView.setOnClickListener(this);
        }
        view.findViewById(R.id.setting_auto).setOnClickListener(this);
        view.findViewById(R.id.setting_about).setOnClickListener(this);
        autoUpdateFlag = view.findViewById(R.id.iv_auto_update_flag);
        if (AUTO_UPDATE.equals(update)) {
            if (SecurityUtil.getDeviceOsType() == SecurityUtil.HIOS) {
                autoUpdateFlag.setImageResource(R.drawable.ic_checkbox_checked_hios);
            } else {
                autoUpdateFlag.setImageResource(R.drawable.ic_checkbox_checked_xos);
            }
        } else {
            autoUpdateFlag.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
        setSelectedTextColor();
    }

    @Override
    public void onClick(View v) {
        // Reread on each click because the auto toggle below may have changed the stored prefix
        // since construction.
        update = SP.getSP().getString(Constant.PREF_UPGRADE_AUTO, MANUAL_UPDATE);
        int clickPosition = 0;
        if (v.getId() == R.id.setting_zero) {
            clickPosition = 0;
            // Option index is stored one-based: setting_zero writes digit 1.
            SP.getSP().putString(Constant.PREF_UPGRADE_OPTION, update + 1);
        } else if (v.getId() == R.id.setting_one) {
            clickPosition = 1;
            SP.getSP().putString(Constant.PREF_UPGRADE_OPTION, update + 2);
        } else if (v.getId() == R.id.setting_two) {
            clickPosition = 2;
            SP.getSP().putString(Constant.PREF_UPGRADE_OPTION, update + 3);
        } else if (v.getId() == R.id.setting_about) {
            clickPosition = 4;
            dismiss();
            if (mListener != null) {
                mListener.onAboutClick();
            }
        } else {
            // Any view not matched above, in practice setting_auto, toggles auto update and keeps
            // the current choice digit under the new prefix.
            clickPosition = 3;
            if (AUTO_UPDATE.equals(SP.getSP().getString(Constant.PREF_UPGRADE_AUTO, MANUAL_UPDATE))) {
                autoUpdateFlag.setImageResource(R.drawable.ic_checkbox_unchecked);
                SP.getSP().putString(Constant.PREF_UPGRADE_AUTO, MANUAL_UPDATE);
                String upgradeInitiative = SP.getSP().getString(Constant.PREF_UPGRADE_OPTION, "1");
                // Takes the last character as the choice digit; with the default "1" this yields
                // "1", and an empty stored string would throw.
                String choiceDigit = upgradeInitiative.substring(upgradeInitiative.length() - 1, upgradeInitiative.length());
                SP.getSP().putString(Constant.PREF_UPGRADE_OPTION, MANUAL_UPDATE + choiceDigit);
            } else {
                if (SecurityUtil.getDeviceOsType() == SecurityUtil.HIOS) {
                    autoUpdateFlag.setImageResource(R.drawable.ic_checkbox_checked_hios);
                } else {
                    autoUpdateFlag.setImageResource(R.drawable.ic_checkbox_checked_xos);
                }
                SP.getSP().putString(Constant.PREF_UPGRADE_AUTO, AUTO_UPDATE);
                String upgradeInitiative = SP.getSP().getString(Constant.PREF_UPGRADE_OPTION, "1");
                String choiceDigit = upgradeInitiative.substring(upgradeInitiative.length() - 1, upgradeInitiative.length());
                SP.getSP().putString(Constant.PREF_UPGRADE_OPTION, AUTO_UPDATE + choiceDigit);
            }
        }
        setSelectedTextColor();
        TrackerReport.getInstance().saveInstallEvent(mPushId, EVENT_ID + clickPosition);
        dismiss();
    }

    /**
     * The list is nulled after dismiss, so any later setSelectedTextColor call on this popup would
     * throw; a shown instance is not reusable.
     */
    @Override
    public void onDismiss() {
        optionLayouts.clear();
        optionLayouts = null;
    }

    public void setPushId(int pushId) {
        mPushId = pushId;
    }

    private RemindMessageBean.Push getPushData() {
        AppDatabase db = AppDatabase.getDatabase(mContext);
        PushTable pushTable = db.getPushTableDao().getShowingPush();
        if (pushTable != null) {
            return Tson.fromJson(pushTable.pushBeanStr, RemindMessageBean.Push.class);
        }
        return null;
    }

    /**
     * Highlights the option whose one-based digit follows the underscore, e.g. "0_3" colours the
     * third entry; a value without "_" or a non-number digit throws.
     */
    private void setSelectedTextColor() {
        String upgradeInitiative = SP.getSP().getString(Constant.PREF_UPGRADE_OPTION, "0_1");
        final String[] split = upgradeInitiative.split("_");
        for (int i = 0; i < optionLayouts.size(); i++) {
            TextView textView = optionLayouts.get(i);
            if (i == Integer.parseInt(split[1]) - 1) {
                textView.setTextColor(PhoneUtil.getBrandColor());
            } else {
                textView.setTextColor(ContextCompat.getColor(CoreUtil.getContext(), R.color.reminder_title_text_color));
            }
        }
    }

    public interface OnAboutClick {
        void onAboutClick();
    }
}
