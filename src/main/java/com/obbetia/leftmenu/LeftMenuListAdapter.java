/*
 * Drives the left menu list of devices, showing one row per name in listItems_name, where the last
 * row is an add-device entry. The highlighted row is tracked in select_position, which changes
 * through ACActivity's update callback, setState and deletions. A long press on a device row
 * deletes that device through MyApplication.mService, refreshes the names, picks a new current
 * device and connects it if it is offline. The row button opens ConfigActivity on the last row, or
 * a rename dialog for the selected device while it is online.
 */
package com.obbetia.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.data.skyac.ObbetiaAirConditioner;
import com.obbetia.myview.PromptDialog;
import com.obbetia.myview.ReNameDialog;
import com.obbetia.skyairconditioning.ACActivity;
import com.obbetia.skyairconditioning.ConfigActivity;
import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.leftnemuDeviceState;
import com.obbetia.util.MyApplication;

import java.util.List;

public class LeftMenuListAdapter extends BaseAdapter implements
        leftnemuDeviceState {
    private LayoutInflater listContainer;
    /**
     * Shared with ACActivity.getLeftMenuList, which refills it after a delete; getView treats its
     * last entry as the add row.
     */
    private List<String> listItems_name;// 数据:设备名字
    /**
     * Index of the highlighted row; getView moves it off the last (add) row.
     */
    private int select_position;
    private Context context;
    private Activity activity;
    /**
     * The rename dialog currently shown, kept so that Yesclick can read the entered name from it.
     */
    private ReNameDialog dialog;

    public interface ItemViewListener {
        void itemClick(final int position);
    }

    /**
     * The activity must be an ACActivity, because it is cast to one to register the update
     * listener here and later to call itemClick and getLeftMenuList.
     */
    public LeftMenuListAdapter(Context con, final Activity cAcitvity,
            List<String> name_list) {
        context = con;
        listItems_name = name_list;
        activity = cAcitvity;
        listContainer = LayoutInflater.from(con);

        ((ACActivity) cAcitvity)
                .setOnUpdateViewListener(new ACActivity.UpdateViewListener() {
                    @Override
                    public void UpdateView(String UID) {
                        // Selects the row whose index in the service's device list has a matching
                        // UID, using that index directly as a row index. If several entries match,
                        // the last one wins; if none matches, the selection stays. A null list
                        // returns without a redraw, and a null mService does nothing.
                        try {
                            if (MyApplication.mService != null) {
                                // 更新左侧列表中的选中item状态 ：通过已选中设备UID找出其列表中的位置

                                List<Device> list_device = MyApplication.mService
                                        .getDevicesList();
                                if (list_device != null) {
                                    for (int i = 0; i < list_device.size(); i++) {
                                        if (list_device.get(i).getDeviceUID()
                                                .equals(UID)) {
                                            select_position = i;// 找到选中设备UID，在列表中的位置：记录选中item的位置
                                        }
                                    }
                                } else {
                                    return;
                                }
                                notifyDataSetChanged();

                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public int getCount() {
        return listItems_name.size();
    }

    /**
     * Rows carry no item object or id; the handlers below use the position captured in getView
     * instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;
        // View holder: a new row inflates the layout once and stores its child views in the tag,
        // and a recycled row reads them back from the tag.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.leftmenu_list_item,
                    null);

            listItemView.ll_device = (LinearLayout) convertView
                    .findViewById(R.id.linearLayout_device);
            listItemView.device_name = (TextView) convertView
                    .findViewById(R.id.textView_deviceName);
            listItemView.imgbtn_modify = (ImageButton) convertView
                    .findViewById(R.id.imageButton_modify);
            listItemView.img_state = (ImageView) convertView
                    .findViewById(R.id.imageView_selected);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // Listeners are set again on every call, because a recycled view may now show a different
        // position.
        listItemView.ll_device.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only positions inside MyApplication.list_devices can be deleted, so a long press
                // on a row past the end of the device list opens no dialog.
                if ((position < MyApplication.list_devices.size())) {
                    PromptDialog delete_dialog = new PromptDialog(activity,
                            R.style.DeleteDialog,
                            context.getString(R.string.delete_dialog_text)) {

                        @Override
                        public void Yesclick() {

                            try {
                                Device device = MyApplication.list_devices
                                        .get(position);
                                // An online device is disconnected before it is deleted.
                                if (MyApplication.mService.isDeviceOnline(device
                                        .getDeviceUID())) {
                                    MyApplication.mService.disConnectDevice(device);
                                }

                                MyApplication.mService.deleteDevice(device);
                                // The rows below the deleted one move up one place, the selected one too.
                                if (position < select_position) {
                                    select_position--;
                                }
                                // The device list is re-read from the service, and listItems_name
                                // is cleared and refilled by ACActivity from that list.
                                MyApplication.list_devices = MyApplication.mService
                                        .getDevicesList();
                                listItems_name.clear();
                                ((ACActivity) activity).getLeftMenuList(
                                        listItems_name,
                                        MyApplication.list_devices);

                                System.out
                                        .println("device:" + device
                                                + " currentDevice:"
                                                + ACActivity.currentDevice
                                                + " position:"
                                                + position
                                                + " size:"
                                                + MyApplication.list_devices
                                                        .size());

                                // 修改当前设备
                                if ((ACActivity.currentDevice != null)
                                        && (device.getDeviceUID()
                                                .equals(ACActivity.currentDevice
                                                        .getDeviceUID()))) {
                                    // If the deleted device was current, the device now at the
                                    // same index takes over, or the previous one when the deleted
                                    // row was last. For example, deleting index 2 of 3 leaves size
                                    // 2, so index 1 becomes current. An empty list clears the
                                    // current device.
                                    if (MyApplication.list_devices.size() > 0) {
                                        if (position == MyApplication.list_devices
                                                .size()) {
                                            ACActivity.currentDevice = MyApplication.list_devices
                                                    .get(position - 1);
                                        } else {
                                            ACActivity.currentDevice = MyApplication.list_devices
                                                    .get(position);
                                        }
                                    } else {
                                        ACActivity.currentDevice = null;
                                    }
                                }

                                // Whatever device is now current is connected if the service
                                // reports it offline.
                                if ((ACActivity.currentDevice != null)
                                        && !MyApplication.mService
                                                .isDeviceOnline(ACActivity.currentDevice
                                                        .getDeviceUID())) {
                                    MyApplication.mService.connectDevice(ACActivity.currentDevice);
                                    Log.d("mbyy",
                                            ">>> leftmenu connectDevice");
                                }

                                // Sends AC_BROADCAST_UPDATETITLE with no extras, then redraws the
                                // rows.
                                Intent intent = new Intent(
                                        "AC_BROADCAST_UPDATETITLE");
                                context.sendBroadcast(intent);

                                notifyDataSetChanged();

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void Noclick() {
                        }

                    };
                    delete_dialog.show();
                }

                // Returning false leaves the long press unconsumed, so the row's click listener
                // can still fire when the finger lifts.
                return false;
            }
        });
        // A plain tap hands the row's position to ACActivity.itemClick.
        listItemView.ll_device.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ACActivity) activity).itemClick(position);
            }
        });

        // 设置文字和图片
        listItemView.device_name.setText(listItems_name.get(position));

        // The last row is the add entry: it gets the add icon, and its selected mark is hidden.
        if (position == (listItems_name.size() - 1)) {
            listItemView.imgbtn_modify
                    .setBackgroundResource(R.drawable.leftmenu_add_selector);
            listItemView.img_state.setVisibility(View.INVISIBLE);
        } else {
            listItemView.imgbtn_modify
                    .setBackgroundResource(R.drawable.leftmenu_modify_selector);
        }

        // If the selection points at the add row, it moves to the row before it; for example, with
        // three names, select_position 2 becomes 1. This changes the field itself, not only this
        // row's display.
        if ((listItems_name.size() - 1) == select_position) {
            select_position = select_position - 1;
        }

        // Both branches set visibility, because a recycled view may still show an earlier row's
        // mark.
        if (select_position == position) {
            listItemView.img_state.setVisibility(View.VISIBLE);
            listItemView.img_state.setBackgroundResource(R.drawable.selected);
        } else {
            listItemView.img_state.setVisibility(View.INVISIBLE);
        }

        // 给imagebutton设置监听：最后一项跳转到添加设备页面，其它项弹出重命名对话框
        listItemView.imgbtn_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到设置添加设备的页面
                if (position == (listItems_name.size() - 1)) {
                    // Tapping the add row's button opens ConfigActivity in a new task and finishes
                    // this activity.
                    Intent intent = new Intent(activity, ConfigActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    activity.finish();
                    return;
                }

                // 判断点击的是否是当前选中的设备
                if (select_position == position) {
                    // 设备在线时弹出重命名对话框
                    try {
                        // Renaming is offered only for the selected row, and only while the
                        // current device is online; every other case shows the no-rename prompt.
                        // ACActivity.currentDevice must not be null here, since its UID is read
                        // directly.
                        if (MyApplication.mService
                                .isDeviceOnline(ACActivity.currentDevice
                                        .getDeviceUID())) {
                            dialog = new ReNameDialog(activity,
                                    R.style.ReNameDialog,
                                    listItems_name.get(position)) {

                                @Override
                                public void Yesclick(String rename) {
                                    try {
                                        // The new name, read from dialog.getReName(), is packed by
                                        // set_WIFI_INFO with first argument 6 and sent to the
                                        // current device. Then AC_BROADCAST_UPDATEVIEW goes out
                                        // with the device UID under selected_deviceUID.
                                        ObbetiaAirConditioner sk = new ObbetiaAirConditioner();
                                        MyApplication.mService.sendData(
                                                ACActivity.currentDevice,
                                                sk.set_WIFI_INFO(
                                                        6,
                                                        dialog.getReName()));

                                        Intent intent = new Intent(
                                                "AC_BROADCAST_UPDATEVIEW");
                                        intent.putExtra("selected_deviceUID",
                                                ACActivity.currentDevice
                                                        .getDeviceUID());
                                        context.sendBroadcast(intent);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void Noclick() {

                                }

                            };
                            dialog.show();
                        } else {
                            showNoReNameDialog();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                } else {
                    showNoReNameDialog();
                }
            }
        });
        return convertView;
    }

    /**
     * Records the chosen row and marks v at once; v must be a row made by getView, because its tag
     * is read as a ListItemView. notifyDataSetChanged then redraws all rows, so the previous mark
     * disappears.
     */
    @Override
    public void setState(View v, int position) {
        select_position = position;
        // 设置选中图标
        ListItemView lView = (ListItemView) v.getTag();
        lView.img_state.setBackgroundResource(R.drawable.selected);
        notifyDataSetChanged();
    }

    /**
     * Shows a prompt with the noRename text; both callbacks are empty, so the prompt does nothing
     * beyond showing the text.
     */
    private void showNoReNameDialog() {
        PromptDialog delete_dialog = new PromptDialog(activity,
                R.style.DeleteDialog,
                context.getString(R.string.noRename_dialog_text)) {
            @Override
            public void Yesclick() {
            }

            @Override
            public void Noclick() {
            }
        };
        delete_dialog.show();
    }

    /**
     * Holds one row's child views; getView stores it as the row's tag and reads it back for
     * recycled rows, and setState reads it too.
     */
    public final class ListItemView { // 自定义控件集合
        LinearLayout ll_device;
        TextView device_name;
        ImageButton imgbtn_modify;
        // 加上选中图标 状态
        ImageView img_state;
    }
}
