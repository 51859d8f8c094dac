/*
 * Adds the Android multicast lock to the multicast sender. The lock is taken through Utils with
 * the stored Context when the sender thread starts, and released when it stops.
 */
package com.obbetia.skyconfig;

import android.content.Context;

import com.obbetia.utils.Utils;

public class ConfigSenderAndroid extends ConfigSenderImp {
    private final Context context;

    ConfigSenderAndroid(Context context) {
        this.context = context;
    }

    protected void init(){
        super.init();
        Utils.multicastLock(context);
    }

    protected void release(){
        super.release();
        Utils.multicastRelease(context);
    }
}
