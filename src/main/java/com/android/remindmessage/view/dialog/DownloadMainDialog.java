/*
 * Shows the download prompt for a push: BaseDialog builds the frame, and this class fills in the
 * description texts, the logo, and the confirm and later buttons. Confirm records an install
 * event, calls the logic listener's confirm and closes the dialog. Later opens a popup over a
 * mask, either a retry menu or a bottom menu, and that popup's own dismiss callback closes the
 * dialog. setThirdTry must be called before the dialog is created, because initContentView reads
 * isThirdTry only once. The text and logo setters use views found in initContentView, so they need
 * the dialog created first.
 */
package com.android.remindmessage.view.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.remindmessage.R;
import com.android.remindmessage.bean.RemindMessageBean;
import com.android.remindmessage.constants.Constant;
import com.android.remindmessage.data.TrackerReport;
import com.android.remindmessage.log.CS;
import com.android.remindmessage.logic.ILogicListener;
import com.android.remindmessage.utils.NotifyPictureDownloadUtil;
import com.android.remindmessage.utils.PhoneUtil;
import com.android.remindmessage.utils.SP;
import com.android.remindmessage.utils.SecurityUtil;
import com.android.remindmessage.view.BottomMenu;
import com.android.remindmessage.view.RetryMenu;
import com.transsion.core.CoreUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadMainDialog extends BaseDialog {

    private View updateMain;//内容view
    private TextView tv_desc1, tv_desc2;
    private ImageView logo;
    private final static String VIEW_ID  = "View00";
    private final static String EVENT_ID = "Event00_00";
    private View mask;//遮罩
    private Button confirm;//确认
    private Button later;//取消
    private boolean isThirdTry;//是否超过三次的更新

    public DownloadMainDialog(@NonNull Context context) {
        // Passes true as isFirst, so this dialog always gets the taller settings menu.
        super(context, true);
    }

    //是否为第三次更新
    public void setThirdTry(boolean thirdTry) {
        isThirdTry = thirdTry;
    }

    //获取布局ID
    @Override
    public int getLayoutId() {
        return R.layout.download_main;
    }

    //设置正文内容
    @Override
    public void initContentView() {
        updateMain = findViewById(R.id.update_main);
        tv_desc1 = findViewById(R.id.tv_download_desc1);
        tv_desc2 = findViewById(R.id.tv_download_desc2);
        logo = findViewById(R.id.iv_logo);
        mask = findViewById(R.id.mask);
        confirm = findViewById(R.id.btn_confirm);
        later = findViewById(R.id.btn_later);
        confirm.setOnClickListener(this);
        later.setOnClickListener(this);
        PhoneUtil.setBtnBgByBrand(confirm);


        // On the third-try path, the later button turns into a small, underlined, borderless text
        // link labelled close; otherwise it stays a bold button.
        if (isThirdTry){
            //设置空背景，无框
            later.setBackground(null);
            //设置下划线
            later.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // 字体大小12，颜色
            later.setTextSize(12);
            later.setTextColor(CoreUtil.getContext().getResources().getColor(R.color.reminder_color_cancel));
            later.setText(R.string.close);
        }else{
            // 取消按钮加粗
            later.getPaint().setFakeBoldText(true);
        }
    }

    //设置监听Listener
    private ILogicListener mLogicListener = null;
    public void setLogicListener(ILogicListener listener) {
        mLogicListener = listener;
    }

    //存储展示埋点
    @Override
    public void saveEventLog() {
        // Called from BaseDialog.onCreate with whatever pushId was set before the dialog was
        // shown.
        TrackerReport.getInstance().saveInstallView(pushId, VIEW_ID);
    }

    //点击确认，取消
    @Override
    public void onClick(View v) {
        // confirm calls the listener with no null check, so setLogicListener must have been called
        // before the user can tap.
        if (v.getId() == R.id.btn_confirm) {// 确认
            TrackerReport.getInstance().saveInstallEvent(pushId, EVENT_ID);
            mLogicListener.confirm();
            dismiss();
        } else {// 取消
            BottomMenu menu;
            if (isThirdTry) {// 是否超过3次
                // The popup takes the measured width of the content view so that it spans it; the
                // height is fixed at 250dp for the retry menu or 90dp for the bottom menu.
                int width = updateMain.getWidth();
                int height = PhoneUtil.dp2px(mContext, 250);
                View retry = LayoutInflater.from(mContext).inflate(R.layout.retry_menu, null);
                menu = new RetryMenu(retry, width, height);
                // Only the retry menu receives the logic listener; the plain bottom menu gets
                // none.
                menu.setLogicListener(mLogicListener);
            } else {
                int width = updateMain.getWidth();
                int height = PhoneUtil.dp2px(mContext, 90);
                View bottom = LayoutInflater.from(mContext).inflate(R.layout.bottom_window_download, null);
                menu = new BottomMenu(bottom, width, height, 1);
            }
            menu.setPushId(pushId);
            // Anchored at the bottom of the content view and raised 16dp.
            menu.showAtLocation(updateMain, Gravity.BOTTOM, 0, PhoneUtil.dp2px(getContext(), 16));
            // While the popup is open, the title background is removed and the mask is shown; both
            // are restored in the PopupWindow dismiss listener below.
            titleView.setBackground(null);
            mask.setVisibility(View.VISIBLE);
            // Two separate callbacks: BottomMenu's DismissListener closes this whole dialog, while
            // the PopupWindow listener clears Constant.sDownloadDialogShow and restores the mask
            // and title background.
            menu.setDismissListener(new BottomMenu.DismissListener() {
                @Override
                public void onDismiss() {
                    dismiss();
                }
            });
            menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Constant.sDownloadDialogShow = false;
                    //隐藏mask
                    mask.setVisibility(View.GONE);
                    titleView.setBackground(getContext().getResources().getDrawable(R.drawable.title_bg));
                }
            });
        }
    }

    //点击×的操作
    @Override
    public void onClose() {
        // Dismisses first, then notifies the listener, which must already be set.
        super.onClose();
        mLogicListener.close();
    }

    @Override
    public void show() {
        super.show();
        CS.log.d(Constant.TAG, "show main dialog");
    }

    // 设置文字，夜间模式下替换字体颜色
    public void setDownloadDesc1(String desc) {
        try {
            String color = "color=\"#222222\"";// 字体颜色
            // Only the night bits of uiMode decide the colour: a dark theme gets the light text
            // colour and every other mode keeps the dark one.
            int mode = getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (mode == Configuration.UI_MODE_NIGHT_YES) {
                color = "color=\"#DEDEDE\"";
            }
            // The non-greedy match stops at the first closing quote. For example, in night mode
            // `<font color="#FF0000">A</font>` becomes `<font color="#DEDEDE">A</font>`. Only the
            // first match is found, but String.replace then swaps every identical copy of that
            // text.
            String patternStr = "color=\"#.*?\"";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(desc);
            if (matcher.find()) {
                desc = desc.replace(matcher.group(), color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the colour rewrite threw, so the text is still shown with its original
        // colours.
        tv_desc1.setText(Html.fromHtml(desc));
    }

    public void setDownloadDesc2(String desc) {
        // Set as plain text, so any markup in desc is shown as written.
        tv_desc2.setText(desc);
    }

    public void setLogo(String url) {
        RemindMessageBean.Push push = getPushData();
        // 0, or no stored push, means a bundled brand icon is used and url is ignored. For an OS
        // type other than 1, 2 or 3 the bitmap stays null and the drawable is empty.
        if (push == null || 0 == push.getIsDownloadIcon()) {
            Bitmap bm = null;
            int type = SecurityUtil.getDeviceOsType();
            if (type == SecurityUtil.HIOS) {
                bm = BitmapFactory.decodeResource(CoreUtil.getContext().getResources(), R.mipmap.hios);
            } else if (type == SecurityUtil.XOS) {
                bm = BitmapFactory.decodeResource(CoreUtil.getContext().getResources(), R.mipmap.xos);
            } else if (type == SecurityUtil.ITEL) {
                bm = BitmapFactory.decodeResource(CoreUtil.getContext().getResources(), R.mipmap.itel);
            }
            //构造一个BitmapDrawable对象
            Drawable drawable = new BitmapDrawable(CoreUtil.getContext().getResources(), bm);
            logo.setImageDrawable(drawable);
        } else {
            // On success, the downloaded icon replaces the logo and the cached flag is set to
            // true; on failure the flag is set to false and the logo keeps its current drawable.
            NotifyPictureDownloadUtil.downloadPicture(url, new NotifyPictureDownloadUtil.DrawableDownloadCallBack() {
                @Override
                public void onSucceed(Drawable bm, Drawable pic) {
                    SP.getSP().putBoolean(Constant.PREF_IS_SYSTEM_ICON_CACHED, true);
                    logo.setImageDrawable(bm);
                }


                @Override
                public void onFailed() {
                    SP.getSP().putBoolean(Constant.PREF_IS_SYSTEM_ICON_CACHED, false);
                    CS.log.d(Constant.TAG, "get icon failed");
                }
            });
        }
    }
}
