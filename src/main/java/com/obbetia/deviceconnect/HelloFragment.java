/*
 * Shows the first setup screen, which offers three choices. The user can go straight to the air
 * conditioner screen, continue with the phone's current Wi-Fi to search for a device, or open
 * manual configuration. The yes choice needs the phone to be on Wi-Fi: it records the current SSID
 * in MyApplication and then replaces this screen with SearchDeviceFragment. The no choice adds
 * ConfigFragment through fragmentAddToBackStack. Both restyle the yes and no buttons so the chosen
 * one looks selected.
 */
package com.obbetia.deviceconnect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.obbetia.skyairconditioning.ACActivity;
import com.obbetia.skyairconditioning.ConfigActivity;
import com.obbetia.skyairconditioning.R;
import com.obbetia.util.MyApplication;
import com.obbetia.util.Utility;

@SuppressLint("NewApi")
public class HelloFragment extends CBaseFragment implements View.OnClickListener {

    private Button btn_yes;
    private Button btn_no;
    private Button btn_into;

    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.cfragment_hello, container, false);
        ((ConfigActivity) getActivity()).setTitleText(getString(R.string.cfHello_textview_title));
        ((ConfigActivity) getActivity()).showLeftWidget(false);
        btn_yes = (Button) view.findViewById(R.id.button_yes);
        btn_no = (Button) view.findViewById(R.id.button_no);
        btn_into = (Button) view.findViewById(R.id.button_into_home);
        
        btn_yes.setOnClickListener(this);
        btn_no.setOnClickListener(this);
        btn_into.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_into_home:
                {
                    Intent intent = new Intent(getActivity(),ACActivity.class);
                    startActivity(intent);
                    // Finishing the hosting activity removes the setup screens, so going back from
                    // ACActivity does not return here.
                    getActivity().finish();
                }
                break;
            case R.id.button_yes:
                
                // The SSID is stored in MyApplication even when it is null; null means the phone
                // is not on Wi-Fi, and then only a toast is shown.
                MyApplication.mobiledefualtWIFI = Utility.getConnectWifiSsid(getActivity());
                if(MyApplication.mobiledefualtWIFI != null) {
                    replaceFragment(R.id.Layout_fragment,new SearchDeviceFragment());
                    // The chosen button gets the selected background and white text, the other the
                    // plain background and blue text.
                    btn_yes.setBackgroundResource(R.drawable.input_bg_s);
                    btn_yes.setTextColor(getResources().getColor(R.color.AC_color_white));
                    btn_no.setBackgroundResource(R.drawable.input_bg_d);
                    btn_no.setTextColor(getResources().getColor(R.color.AC_color_blue));
                }
                else {
                    // The toast needs an attached activity, so it is skipped when the fragment is
                    // detached.
                    if(isAdded()) {
                        Toast.makeText(getActivity(),
                                getString(R.string.network_no_connect_info),
                                Toast.LENGTH_SHORT).show();
                    }
                }          
                break;
            case R.id.button_no:
                // Unlike the yes path, this one goes through fragmentAddToBackStack rather than
                // replaceFragment.
                fragmentAddToBackStack(R.id.Layout_fragment, new ConfigFragment());
                btn_no.setBackgroundResource(R.drawable.input_bg_s);
                btn_no.setTextColor(getResources().getColor(R.color.AC_color_white));
                btn_yes.setBackgroundResource(R.drawable.input_bg_d);
                btn_yes.setTextColor(getResources().getColor(R.color.AC_color_blue));
                break;
            default:
                break;
        }

    }


}
