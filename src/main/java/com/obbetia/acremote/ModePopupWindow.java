/*
 * Shows a mode picker as a popup holding a SectorView ring and a close button, and keeps the
 * chosen mode's key code in ACActivity.setmode. Pressing a sector updates setmode; releasing it or
 * tapping the close button runs dismiss(), which sends setmode through ACActivity.sendKeyValue and
 * shows a shared waiting dialog while a feedback timer runs. The host Activity must be an
 * ACActivity. Build the window with the constructor, then call show().
 */
package com.obbetia.acremote;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obbetia.skyairconditioning.ACActivity;
import com.obbetia.skyairconditioning.R;
import com.obbetia.util.MySharedPreferences;

public class ModePopupWindow implements View.OnClickListener {

    private PopupWindow popupWindow;
    private Context context;
    private Activity activity;
    // 扇形View
    private SectorView sectorView;
    // popuWnidow现实的父View
    private View parentView;
    // 关闭按钮
    private Button btn_dismiss;
    // popuwindow展示的位置
    private int location;

    public ModePopupWindow(Context context, Activity activity, View parent, int location) {
        this.context = context;
        this.activity = activity;
        this.parentView = parent;
        this.location = location;

        // Preselects the code for the given location, so closing without choosing resends the
        // current mode. Locations follow the ring's label order: 0 auto 107, 1 cooling 108, 2
        // desiccant 110, 3 supply air 111, 4 heating 109; any other value leaves setmode
        // unchanged.
        switch (this.location) {
            case 0:
                ((ACActivity) this.activity).setmode = 107;
                break;
            case 1:
                ((ACActivity) this.activity).setmode = 108;
                break;
            case 2:
                ((ACActivity) this.activity).setmode = 110;
                break;
            case 3:
                ((ACActivity) this.activity).setmode = 111;
                break;
            case 4:
                ((ACActivity) this.activity).setmode = 109;
                break;
            default:
                break;
        }


        init();
    }

    private void Showbtndialogbar() {
        if (ACActivity.dialogbarbtn == null) {
            if (ACActivity.dialogbarbtntimeout != null && ACActivity.dialogbarbtntimeout.isShowing()) {
                ACActivity.dialogbarbtntimeout.dismiss();
                ((ACActivity) activity).WaitACfeedback_timer.cancel();
                ((ACActivity) activity).Waittipdismiss_timer.cancel();
            }

            ACActivity.dialogbarbtn = ACActivity.createLoadingDialog(activity, getResources().getString(R.string.tip_waitingdialog));
            ACActivity.dialogbarbtn.show();
            ((ACActivity) activity).WaitACfeedback_timer.start();
        } else if (!ACActivity.dialogbarbtn.isShowing()) {
            if (ACActivity.dialogbarbtntimeout != null && ACActivity.dialogbarbtntimeout.isShowing()) {
                ACActivity.dialogbarbtntimeout.dismiss();
                ((ACActivity) activity).WaitACfeedback_timer.cancel();
                ((ACActivity) activity).Waittipdismiss_timer.cancel();
            }

            ACActivity.dialogbarbtn = ACActivity.createLoadingDialog(activity, getResources().getString(R.string.tip_waitingdialog));
            ACActivity.dialogbarbtn.show();
            ((ACActivity) activity).WaitACfeedback_timer.start();
        }

    }

    private Resources getResources() {
        return getResources();
    }

    private void init() {
        // 初始化PopuWindow
        View mView = LayoutInflater.from(context).inflate(R.layout.mode_popup_layout,
                null);
        MySharedPreferences.getSharedPreferences(activity, "MoreFunction");
        // 扇形控件
        sectorView = (SectorView) mView.findViewById(R.id.sectorView);
        btn_dismiss = (Button) mView.findViewById(R.id.button_dismiss);
        // The location also marks which sector is drawn as selected before any touch.
        sectorView.setArcLocation(location);
        btn_dismiss.setOnClickListener(this);

        sectorView.setonItemClickListener(new SectorView.SectorListener() {

            @Override
            public void onItemClickUpListener() {
                // 发送指令
                dismiss();
            }

            @Override
            public void onItemClickDownListener(int number) {

                // Uses the same number-to-code table as the constructor, so the code sent on
                // release is the one for the sector last pressed.
                switch (number) {
                    case 0:
                        ((ACActivity) activity).setmode = 107;
                        break;
                    case 1://制冷
                        ((ACActivity) activity).setmode = 108;
                        break;
                    case 2:
                        ((ACActivity) activity).setmode = 110;
                        break;
                    case 3:
                        ((ACActivity) activity).setmode = 111;
                        break;
                    case 4:
                        ((ACActivity) activity).setmode = 109;
                        break;
                    default:
                        break;
                }
            }
        });

        // 实例化一个PopuWindow
        popupWindow = new PopupWindow(mView, (int) (context.getResources().getDimension(R.dimen.AC_mode_popup_width) + context.getResources().getDimension(R.dimen.ACRemote_ModePopup_Offset))
                , (int) (context.getResources().getDimension(R.dimen.AC_mode_popup_height) + context.getResources().getDimension(R.dimen.ACRemote_ModePopup_Offset)), false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The background drawable lets the outside-touch setting close the popup; closing that way
        // runs only the OnDismissListener and not dismiss(), so no command is sent.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // popupWindow动画
        popupWindow.setAnimationStyle(R.style.mode_anim);

        // The activity window is dimmed as soon as the popup is built, not when it is shown; the
        // dismiss listener below restores full opacity.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });

    }

    public void show() {

        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        // Puts the popup's left edge at the parent's horizontal centre and centres it vertically
        // on the parent: a parent at y 400 that is 80 high, with a popup 300 high, gives y = 400 -
        // 150 + 40 = 290, so both centres sit at 440.
        popupWindow.showAtLocation(parentView,
                Gravity.NO_GRAVITY, location[0] + parentView.getWidth() / 2 ,location[1] - popupWindow.getHeight() / 2
                + parentView.getHeight() / 2 );
    }


    public void dismiss() {
        // Dismissing fires the OnDismissListener first, which restores the window alpha, before
        // the command goes out.
        popupWindow.dismiss();
        // 发送指令
        ((ACActivity) activity).sendKeyValue(((ACActivity) activity).setmode);
        // The waiting dialog is a static field on ACActivity, created once and then reused; if it
        // is already showing, it is not shown again and the feedback timer is not restarted.
        if (ACActivity.dialogbarbtn == null) {
            ACActivity.dialogbarbtn = ACActivity.createLoadingDialog(activity, "waiting......");
            ACActivity.dialogbarbtn.setCancelable(false);
            ACActivity.dialogbarbtn.show();
            ((ACActivity) activity).WaitACfeedback_timer.start();
        } else if (!ACActivity.dialogbarbtn.isShowing()) {
            ACActivity.dialogbarbtn.show();
            ((ACActivity) activity).WaitACfeedback_timer.start();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_dismiss:
                dismiss();
                break;

            default:
                break;
        }
    }

    public void backgroundAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window, so 0.5 makes it half transparent behind the
        // popup and 1.0 restores it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


    }
}
