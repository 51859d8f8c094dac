/*
 * Collects the Wi-Fi SSID and password a device should join and starts device configuration with
 * them. The SSID is prefilled from the phone's current network, and the password from a local
 * SQLite table of SSID/password pairs used before. Pressing connect stores the pair, updating the
 * row for that SSID or inserting a new one. It then asks the bound service to start configuration
 * and hands the SSID and password on to ConnectingFragment. The eye button toggles whether the
 * password is masked.
 */
package com.obbetia.deviceconnect;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbetia.core.TARGET_TYPE;
import com.obbetia.skyairconditioning.ConfigActivity;
import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.TitleBarListener;
import com.obbetia.util.MyApplication;
import com.obbetia.util.SQLiteHelper;
import com.obbetia.util.Utility;

@SuppressLint("NewApi")
public class ConnetNetFragment extends CBaseFragment implements View.OnClickListener {

    private Button btn_connect;
    private ImageView imgv_eye;
    private EditText et_SSID;
    private EditText et_password;

    /**
     * Starts false, so the first eye press masks the password and the second shows it again.
     */
    private boolean isHidden = false;
    private boolean isinflate;
    /**
     * The column order here (_id, ssid, password) is what the cursor reads depend on: index 1 is
     * read as the SSID and index 2 as the password.
     */
    private static String CREATE_TBL = "create table wifi(_id integer primary key autoincrement, ssid text, password text)";
    /**
     * Created in onCreateView and closed in onDestroy.
     */
    private SQLiteHelper dbHelper;
    private ViewStub vstub;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cfragment_input_netinfo,
                container, false);
        ((ConfigActivity)getActivity()).showTitleBar(true);
        ((ConfigActivity) getActivity()).setTitleText(getString(R.string.cfConnectNet_title));
        ((ConfigActivity) getActivity()).showLeftWidget(true);
        ((ConfigActivity) getActivity()).setOnClick(new TitleBarListener() {
            @Override
            public void onClickRightButton() {
            }

            @Override
            public void onClickLeftButton() {
                replaceFragment(R.id.Layout_fragment, new ConfigFragment());

            }
        });
        imgv_eye = (ImageView) view.findViewById(R.id.imageButton_eye);
        et_SSID = (EditText) view.findViewById(R.id.editText_ssid);
        et_password = (EditText) view.findViewById(R.id.editText_password);
        imgv_eye.setOnClickListener(this);
        dbHelper = new SQLiteHelper(getActivity(), CREATE_TBL, "wifi.db", "wifi",1);
        String wifiSsid = Utility.getConnectWifiSsid(getActivity());
        
        //set ssid
        et_SSID.setText(wifiSsid);
        
        //get password from SQLite3
        
        Cursor cursor =  dbHelper.query();
        // Takes the password from the first stored row whose SSID matches; with no current SSID or
        // no match the field stays empty.
        while(cursor.moveToNext()) {
            if(wifiSsid != null && wifiSsid.equals(cursor.getString(1))) {
                et_password.setText(cursor.getString(2));
                break;
            }
        }
        cursor.close();
        
        //check if open network
        if(Utility.getConnectWifiSecurity(getActivity()) == 0) {
            et_password.setFocusable(false);
            et_password.setEnabled(false);
            et_password.setHint(getString(R.string.ac_Function_nopassword));
        }
        else {
            et_password.setFocusable(true);
            et_password.setEnabled(true);
        }
        //inflate the layout
        vstub = (ViewStub) view.findViewById(R.id.viewstub);

        btn_connect = (Button) view.findViewById(R.id.button_connect);
        btn_connect.setOnClickListener(this);

        // The stub's extra layout is inflated only when Utility does not report the network as
        // open.
        if (!Utility.isOpenNetwork(getActivity())) {
            if (!isinflate) {
                vstub.inflate();
            }
            vstub.setOnInflateListener(new ViewStub.OnInflateListener() {
                public void onInflate(ViewStub stub, View inflated) {
                    isinflate = true;
                }
            });
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreateView; the cursors from both queries are closed where
        // they are used.
        dbHelper.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_eye:

                if (isHidden) {//hide to show
                    et_password
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    isHidden = false;
                }
                else {//show to hide
                    et_password
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    isHidden = true;
                }
                break;
            case R.id.button_connect:
                //save the wifi information
                String tmp_password = null;
                // When the service is not bound nothing is saved or started, yet the screen still
                // moves on to ConnectingFragment.
                if(MyApplication.isbindService())
                {
                    boolean checkRepeat = false;
                    ContentValues values = new ContentValues();
                    values.put("ssid", et_SSID.getText().toString());
                    // Text equal to the no-password string is stored as an empty password rather
                    // than saved literally.
                    if(et_password.getText().toString().equals(getString(R.string.ac_Function_nopassword))) {
                        values.put("password", "");
                    }
                    else {
                        values.put("password", et_password.getText().toString());
                    }
                    //check whether the SSID already exists
                    Cursor cursor = dbHelper.query();
                    // The loop only detects whether a row exists; the update then rewrites every
                    // row whose ssid equals the entered one, and an insert happens only when none
                    // matched.
                    while(cursor.moveToNext()) {
                        if(et_SSID.getText().toString().equals(cursor.getString(1))) {
                            dbHelper.update(values, "ssid=?", new String[]{et_SSID.getText().toString()});
                            checkRepeat = true;
                            break;
                        }
                    }     
                    if(!checkRepeat) {
                        dbHelper.insert(values);
                    }
                    cursor.close();

                    //ready to configure
                    try {
                        // The same no-password text becomes null for the service call, while any
                        // other text, including an empty field, is sent as typed.
                        if(et_password.getText().toString().equals(getString(R.string.ac_Function_nopassword))) {
                            tmp_password = null;
                        }
                        else {
                            tmp_password = et_password.getText().toString();
                        }
                        // The SSID goes to the service as typed, together with the air conditioner
                        // target type name and a fixed string.
                        MyApplication.mService.startConfig(et_SSID.getText().toString(),
                                tmp_password,
                                TARGET_TYPE.AIR_CONDITIONER.getName(),
                                "airconditioner");
                    } catch (RemoteException e) {
                        // A failed start is only logged; the screen still advances to the
                        // countdown.
                        e.printStackTrace();
                    }
                }
                ConnectingFragment cf = new ConnectingFragment();
                Bundle bundle = new Bundle();
                bundle.putString("wifi_ssid", et_SSID.getText().toString());
                bundle.putString("wifi_password", tmp_password);
                cf.setArguments(bundle);
                // The SSID and password travel as arguments so ConnectingFragment can pass them to
                // the failure screen.
                replaceFragment(R.id.Layout_fragment,cf);
                break;
            default:
                break;
        }

    }

}
