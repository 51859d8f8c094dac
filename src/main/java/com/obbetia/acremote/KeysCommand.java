/*
 * Turns numeric key codes into icon-state updates, passing the View through unchanged to whichever
 * FunctionIconState method the code selects.
 */
package com.obbetia.acremote;

import android.view.View;

/**
 * Hands each key code of KeysFunction to the matching FunctionIconState method.
 */
public class KeysCommand implements Command {

    /**
     * Set once by the constructor; execute dereferences it for every code it matches, so it must
     * be non-null before the first matched key arrives.
     */
    private FunctionIconState iconState;

    public KeysCommand(FunctionIconState iconState) {
        this.iconState = iconState;
    }

    @Override
    public void execute(View v, int code) {
        // The codes fall into groups: 0 to 4 choose a mode, 48 to 51 a wind direction and 64 to 69
        // a wind speed, while 32 and 80 stand alone. For example, code 66 calls windspeed_2 and
        // code 50 calls windDirection_rightLeft.
        switch (code) {
            case 0:
                iconState.mode_auto(v);
                break;
            case 1:
                iconState.mode_cooling(v);
                break;
            case 2:
                iconState.mode_desiccant(v);
                break;
            case 3:
                iconState.mode_supplyAir(v);
                break;
            case 4:
                iconState.mode_heating(v);
                break;
            case 32:
                iconState.sleep(v);
                break;
            case 48:
                iconState.windDirection_all(v);
                break;
            case 49:
                iconState.windDirection_upDown(v);
                break;
            case 50:
                iconState.windDirection_rightLeft(v);
                break;
            case 51:
                iconState.windDirection_closeAll(v);
                break;
            case 64:
                iconState.windspeed_auto(v);
                break;
            case 65:
                iconState.windspeed_1(v);
                break;
            case 66:
                iconState.windspeed_2(v);
                break;
            case 67:
                iconState.windspeed_3(v);
                break;
            case 68:
                iconState.windspeed_4(v);
                break;
            case 69:
                iconState.windspeed_5(v);
                break;
            case 80:
                iconState.time(v);
                break;
            // Any code not listed above, including negative ones, is ignored without error, and no
            // icon changes.
            default:
                // 70 (no gear) has no icon state
                break;
        }
    }
}
