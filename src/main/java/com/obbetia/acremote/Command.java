package com.obbetia.acremote;

import android.view.View;

/**
 * A key of the remote: code is the key code KeysFunction sends, v the View it concerns (may be
 * null).
 */
public interface Command {

    void execute(View v, int code);
}
