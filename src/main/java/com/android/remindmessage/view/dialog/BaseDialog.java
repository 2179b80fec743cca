/*
 * Builds the shared frame for bottom-anchored overlay dialogs that present one stored push.
 * onCreate sets the window type and gravity, inflates the subclass layout from getLayoutId, builds
 * the title bar, asks the subclass for its body through initContentView, prepares the gear
 * settings menu, and finally records a view event through saveEventLog. The push is loaded lazily
 * by pushId from the database, parsed from its stored JSON and cached in push, so setPushId must
 * be called before the first show for the title, menus and event log to use the right push. The
 * settings menu can open an about window, and closing that window dismisses this dialog.
 */
package com.android.remindmessage.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.remindmessage.R;
import com.android.remindmessage.bean.RemindMessageBean;
import com.android.remindmessage.database.AppDatabase;
import com.android.remindmessage.database.PushTable;
import com.android.remindmessage.utils.PhoneUtil;
import com.android.remindmessage.view.AboutWindow;
import com.android.remindmessage.view.SettingMenu;
import com.transsion.core.CoreUtil;
import com.transsion.json.Tson;

public abstract class BaseDialog extends Dialog implements View.OnClickListener, SettingMenu.OnAboutClick, AboutWindow.OnCloseListener {

    Context  mContext;//上下文
    public TextView title;//更新内容的标题
    public RemindMessageBean.Push push = null;//本次推送内容
    View     titleView;//标题view
    public int pushId;// 本次推送id
    public boolean isFirst;// 是否是第一次进来的更新

    BaseDialog(@NonNull Context context, boolean isFirst) {
        super(context, R.style.reminder_dialog_style);
        // Keeps the application context rather than the caller's context, so mContext does not
        // hold on to an activity passed in; isFirst only selects the settings menu height.
        mContext = context.getApplicationContext();
        this.isFirst = isFirst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // From Android O on, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY;
        // older releases use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Hides the default title area when it exists; if the view is missing, the resulting
        // exception is swallowed and creation continues.
        try {
            View parent = findViewById(android.R.id.title);
            parent.setVisibility(View.GONE);
        } catch (Exception e) {
        }
        // The layout must be set before initView, because initView and the subclass look up their
        // views by id in it.
        setContentView(getLayoutId());
        initView();
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        // Runs once per creation, so each first show of a new dialog instance records one view
        // event.
        saveEventLog();
    }

    //抽象方法，获取布局文件ID
    public abstract int getLayoutId();

    //抽象方法，初始化正文view
    public abstract void initContentView();

    //抽象方法，存储埋点
    public abstract void saveEventLog();

    //获得PUSH数据
    RemindMessageBean.Push getPushData() {
        // Once loaded, push is reused and is not reread, even if pushId changes later.
        if (push != null) {
            return push;
        }
        // If no row matches pushId, push stays null and the next call queries the database again.
        PushTable pushTable = AppDatabase.getDatabase(getContext().getApplicationContext()).getPushTableDao().getPushByPushId(pushId);
        if (pushTable != null) {
            push = Tson.fromJson(pushTable.pushBeanStr, RemindMessageBean.Push.class);
        }
        return push;
    }

    private ImageView setting;
    private SettingMenu settingMenu;

    //初始化更新Dialog视图内容
    private void initView() {
        initTitle();
        initContentView();
        initSettingMenu();
    }

    //初始化设置按钮
    private void initTitle() {
        //获取标题布局
        titleView = findViewById(R.id.update_title);
        //填充title
        title = titleView.findViewById(R.id.tv_title);
        // 齿轮
        setting = titleView.findViewById(R.id.iv_setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingMenu();
            }
        });
        if (getPushData() != null) {
            title.setText(getPushData().getTitle());
        }
    }

    //初始化设置菜单，不包含弹窗内容。将listener设置给SettingMenu
    private void initSettingMenu() {
        //初始化设置弹窗，参数说明：getContext() 上下文(用于获取资源) menu控件布局->转化为View menu弹窗的 Width,Height
        View setmenu = LayoutInflater.from(getContext()).inflate(R.layout.setting_menu_window, null);
        // The menu is 328dp wide and 266dp tall for the first-time dialog, or 218dp tall
        // otherwise.
        int width = PhoneUtil.dp2px(getContext(),328);
        int height;
        if (isFirst) {
            height = PhoneUtil.dp2px(getContext(),266);
        } else {
            height = PhoneUtil.dp2px(getContext(),218);
        }

        // Built once per creation and reused by openSettingMenu; the about button calls back into
        // onAboutClick here.
        settingMenu = new SettingMenu(setmenu, width, height);
        settingMenu.setPushId(pushId);
        settingMenu.setOnAboutClick(this);
    }

    /**
     * 打开当前更新内容对应的设置菜单
     */
    private void openSettingMenu() {
        // Tapping the gear toggles the menu: a second tap closes it instead of opening another
        // one.
        if (settingMenu.isShowing()) {
            settingMenu.dismiss();
        } else {
            //设置菜单的显示，最后的偏移量，是为了让它更加贴边
            settingMenu.showAsDropDown(titleView, 0, PhoneUtil.dp2px(CoreUtil.getContext(), -12));

        }
    }

    
    /**
     * 处理手机返回键的点击事件，由于不需要返回，因此直接截取事件。
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back presses are consumed, so the dialog cannot be dismissed with the back key; every
        // other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //设置菜单点击，关于按钮的监听，弹出关于弹窗
    @Override
    public void onAboutClick() {
        View about = LayoutInflater.from(CoreUtil.getContext()).inflate(R.layout.about_menu, null);
        int width = PhoneUtil.dp2px(CoreUtil.getContext(), 328);
        int height = PhoneUtil.dp2px(CoreUtil.getContext(),320);
        // A new about window is created on each click and placed 12dp up from the title bar, like
        // the settings menu.
        AboutWindow aboutWindow = new AboutWindow(about, width, height);
        aboutWindow.setPushId(pushId);
        aboutWindow.showAsDropDown(titleView, 0, PhoneUtil.dp2px(CoreUtil.getContext(), -12));
        // Closing the about window reaches onClose, which dismisses the whole dialog and not just
        // the about window.
        aboutWindow.setOnCloseListener(this);
        // With no row for pushId the about window shows without icon and notes.
        RemindMessageBean.Push push = getPushData();
        if (push != null) {
            aboutWindow.setLauncherIcon(push.getIconUrl());
            aboutWindow.setUpdateInfo(push.getDownloadDesc1());
        }
    }

    @Override
    public void onClose() {
        dismiss();
    }

    @Override
    public void show() {
        // Any failure while showing, for example the window manager refusing the overlay, is
        // swallowed, so the caller gets no sign that nothing appeared.
        try {
            super.show();
        } catch (Throwable e) {
        }
    }

    //保存PUSH ID
    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    //设置标题内容
    public void setTitleText(String data) {
        // Valid only after onCreate has run, because title is looked up there and is null before
        // then.
        title.setText(data);
    }
}
