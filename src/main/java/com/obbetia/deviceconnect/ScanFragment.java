/*
 * Shows one scan button that opens the zxing CaptureActivity scanner. The title bar's left button
 * replaces this screen with ConnectOthersFragment.
 */
package com.obbetia.deviceconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obbetia.skyairconditioning.ConfigActivity;
import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.TitleBarListener;
import com.zxing.activity.CaptureActivity;

@SuppressLint("NewApi")
public class ScanFragment extends CBaseFragment implements View.OnClickListener{
    private Button btn_scan;
    private Activity activity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.cfragment_scan, container, false);
        ((ConfigActivity) getActivity()).setTitleText(getString(R.string.cfScan_title));
        ((ConfigActivity) getActivity()).showLeftWidget(true);
        ((ConfigActivity) getActivity()).setOnClick(new TitleBarListener() {
            @Override
            public void onClickRightButton() {
            }

            @Override
            public void onClickLeftButton() {
                // Back from the scan screen leads to ConnectOthersFragment, not to the previous
                // fragment on any stack.
                replaceFragment(R.id.Layout_fragment, new ConnectOthersFragment());

            }
        });
        btn_scan = (Button) view.findViewById(R.id.button_scan);
        btn_scan.setOnClickListener(this);
        
        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.button_scan:
            {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // Started through the activity rather than the fragment, so the result is
                // delivered to the hosting activity's onActivityResult under
                // ConfigActivity.requestCode, not to this fragment.
                getActivity().startActivityForResult(intent, ConfigActivity.requestCode);
                
            }
            break;
        }
    }

}
