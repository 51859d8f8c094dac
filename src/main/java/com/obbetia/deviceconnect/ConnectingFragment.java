/*
 * Waits for a device to finish network configuration, showing a spinning image and a seconds
 * countdown meanwhile. onStart registers a broadcast receiver and starts a countdown timer. Each
 * timer tick posts message 1 to a handler, which lowers the shown count and, every fifth second,
 * asks the bound service to search for devices. A successful configure_status broadcast adds and
 * connects the reported device, and the later connected_status broadcast opens ACActivity. The
 * timer running out, or a success broadcast carrying no device, leads to ConnectFailFragment, and
 * onStop tears down the receiver, timer and animation and stops configuration.
 */
package com.obbetia.deviceconnect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.aidl.Device;
import com.obbetia.skyairconditioning.ACActivity;
import com.obbetia.skyairconditioning.ConfigActivity;
import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.TitleBarListener;
import com.obbetia.util.MyApplication;

@SuppressLint("NewApi")
public class ConnectingFragment extends CBaseFragment implements View.OnClickListener {

    private Button btn_cancel;
    private ImageView imgv_loading;
    private Animation animation;
    private TextView tv_time;

    /**
     * Seconds left on the display: reset to TIME on each start and decremented once per tick by
     * the handler, so searches fire when it reads 100, 95, 90 and so on.
     */
    private int wait_time = 100;
    private final int TIME = 100;

    private IntentFilter filter;
    private Receiver receiveBroadCast;
    /**
     * Set once the device has been added and connected, so repeated successful configure_status
     * broadcasts do not add or connect it a second time.
     */
    private boolean isConfigure = false;
    /**
     * Taken from the configure_status broadcast and later handed to ACActivity when
     * connected_status arrives.
     */
    private Device device;

    /**
     * These two values are only passed on to ConnectFailFragment, so that screen receives what was
     * entered on the input form.
     */
    private String wifi_ssid;
    private String wifi_password;

    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cfragment_connecting,
                container, false);
        // Without arguments both values stay null and are forwarded as null on failure.
        Bundle bundle = getArguments();
        if(bundle != null) {
            wifi_ssid = bundle.getString("wifi_ssid", null);
            wifi_password = bundle.getString("wifi_password", null);
        }
        ((ConfigActivity) getActivity()).setTitleText(getString(R.string.cfConneting_title));
        ((ConfigActivity) getActivity()).showLeftWidget(true);
        ((ConfigActivity) getActivity()).setOnClick(new TitleBarListener() {
            @Override
            public void onClickRightButton() {
            }

            @Override
            public void onClickLeftButton() {
                replaceFragment(R.id.Layout_fragment, new ConnetNetFragment());
            }
        });
        tv_time = (TextView) view.findViewById(R.id.textView_time);
        // Shows 100 at creation; onStart resets the count again before the timer runs.
        tv_time.setText(wait_time + "");
        
        btn_cancel = (Button) view.findViewById(R.id.button_cancel);
        imgv_loading = (ImageView) view.findViewById(R.id.imageView_loading);
        animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.connect_net_loading);
        imgv_loading.startAnimation(animation);

        btn_cancel.setOnClickListener(this);
        jumptowifi = false;
        return view;
    }

    void showToast(String msg) {
        // getActivity() is null once the fragment is detached, so the toast is skipped then
        // instead of failing.
        if(isAdded())
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
    
    
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so broadcasts are handled only while the
        // fragment is started; each start creates a new Receiver instance.
        registerBroadCast();
        imgv_loading.startAnimation(animation);
        // Only the displayed count is reset here; the timer's length was fixed at 100 000 ms when
        // the field was built, and start() after a cancel runs that full length again.
        wait_time = TIME;
        cdtimer.start();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
        // Cancelling first keeps onFinish from opening the failure screen after the fragment has
        // stopped.
        cdtimer.cancel();
        getActivity().unregisterReceiver(receiveBroadCast);
        if (animation != null) {
            animation.cancel();
            imgv_loading.clearAnimation();
        }
        try {
            // Configuration is stopped only when the service is bound; a RemoteException is logged
            // and otherwise ignored.
            if(MyApplication.mService != null)
            MyApplication.mService.stopConfig();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                // Cancel returns to the network input form.
                replaceFragment(R.id.Layout_fragment, new ConnetNetFragment());
                break;
            default:
                break;
        }
    }

    private void registerBroadCast() {
        receiveBroadCast = new Receiver();
        filter = new IntentFilter();
        // Receiver acts only on configure_status and, after re-registration, connected_status; the
        // other actions here still reach onReceive and fall through unhandled.
        filter.addAction("com.obbetia.smartsdk.broadcast.configure_status");
        filter.addAction("com.obbetia.smartsdk.broadcast.devicelist_changed");
        filter.addAction("com.obbetia.smartsdk.broadcast.discovered_devicelist");
        filter.addAction("AC_BROADCAST_SERVICE_CONNECTED");
        getActivity().registerReceiver(receiveBroadCast, filter);
    }
    
    private void jumpToFailFragment() {
        // Hands the SSID and password received as arguments on to the failure screen.
        ConnectFailFragment cff = new ConnectFailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("wifi_ssid", wifi_ssid);
        bundle.putString("wifi_password", wifi_password);
        cff.setArguments(bundle);
        replaceFragment(R.id.Layout_fragment,cff);
    }
    
    /**
     * Runs 100 000 ms with a tick every 1000 ms, because the earlier-declared wait_time
     * initialiser has already set it to 100 when this field is created.
     */
    CountDownTimer cdtimer = new CountDownTimer(wait_time * 1000, 1000) {

        public void onTick(long millisUntilFinished) {
            // The tick does no UI work itself; it posts message 1 so the handler updates the count
            // and triggers searches.
            handler.sendEmptyMessage(1);
        }

        public void onFinish() {
            if(isAdded())
                Toast.makeText(getActivity(), getString(R.string.cfConnectNet_connect_timeout), Toast.LENGTH_SHORT).show();
            // The failure screen is opened even when the fragment is detached and the toast was
            // skipped.
            jumpToFailFragment();
        }
    };

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle b = intent.getExtras();
            // A false or missing status is ignored, leaving the countdown running.
            if (action.equals("com.obbetia.smartsdk.broadcast.configure_status")) {
                boolean status = b.getBoolean("status", false);
                if (status) {
                    device = b.getParcelable("device");
                    if (device != null) {
                        if (!isConfigure) {
                            try {
                                // re-register so the connected status broadcast is received too
                                getActivity().unregisterReceiver(receiveBroadCast);
                                // The service calls come only after the receiver also listens for
                                // connected_status, so a reply that follows them quickly is not
                                // missed.
                                filter.addAction("com.obbetia.smartsdk.broadcast.connected_status");
                                getActivity().registerReceiver(receiveBroadCast, filter);
                                MyApplication.mService.addDeviceToList(device);
                                MyApplication.mService.connectDevice(device);
                                // Set only after both service calls succeed; after a
                                // RemoteException the next successful broadcast tries again.
                                isConfigure = true;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    else {
                    // A success broadcast without a device counts as failure and goes straight to
                    // the failure screen.
                    jumpToFailFragment();
                }
                }
            }

            // Checked on its own, not nested in the block above; the device sent on is the one
            // stored from the earlier configure_status broadcast.
            if (action.equals("com.obbetia.smartsdk.broadcast.connected_status")) {
                Intent intent1 = new Intent(getActivity(), ACActivity.class);
                intent1.putExtra("from", "SearchDeviceFragment");
                intent1.putExtra("device", device);
                startActivity(intent1);
                // Finishing the hosting activity removes the configuration screens, so going back
                // from ACActivity does not return here.
                getActivity().finish();

            }

        }

    }
    private boolean jumptowifi = false;
    
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // trigger a device search every fifth second of the countdown
                    if (wait_time % 5 == 0 && MyApplication.mService != null) {
                        try {
                            MyApplication.mService.search();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // The fifth-second check uses the value shown before this tick: at 100 a
                    // search fires and the display then changes to 99.
                    wait_time--;
                    tv_time.setText(wait_time + "");
                    break;
            }

        }

    };
}
