/*
 * Turns key presses into integer codes sent through a Command together with the pressed View:
 * fixed codes for modes, sleep and the follow-up key, and cycling codes for wind direction and
 * speed, which are also reported to the activity. setKeysCommand must run first, and its Activity
 * must be an ACActivity, which the cycling methods cast to.
 */
package com.obbetia.acremote;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.obbetia.skyairconditioning.ACActivity;

public class KeysFunction {

    private Command keysCommand;
    private Activity activity;

    public void setKeysCommand(Activity activity, Command keysCommand) {
        this.keysCommand = keysCommand;
        this.activity = activity;
    }


    // 模式 自动
    public void mode_auto(View v) {
        keysCommand.execute(v, 0);

    }

    // 模式  制热
    public void mode_heating(View v) {
        keysCommand.execute(v, 4);
    }


    // 模式 制冷
    public void mode_cooling(View v) {
        keysCommand.execute(v, 1);
    }

    // 模式 除湿
    public void mode_desiccant(View v) {
        keysCommand.execute(v, 2);
    }

    // 模式 送风
    public void mode_supplyAir(View v) {

        keysCommand.execute(v, 3);
    }

    // 睡眠
    public void sleep(View v) {
        keysCommand.execute(v, 32);
    }

    // 开/关灯
    public void light(View v) {
    }

    //  风向切换
    public void windDirection(View v, int tag) {
        // Direction codes cycle from 48 to 51: tag 51 gives 52, which wraps to 48; the log shows
        // the position as 0 to 3.
        int wind_direction = tag + 1;
        if (wind_direction == 52) {
            wind_direction = 48;
        }
        keysCommand.execute(v, wind_direction);

        ((ACActivity) activity).windDirections(wind_direction);

        Log.d("wwj", ">>> wind_direction == " + (wind_direction - 48));

    }


    // 风速切换
    public void windspeed(View v, int tag, boolean mode_dehumidity) {

        // Outside dehumidify mode the speed codes cycle from 64 to 70 (tag 70 gives 71, which
        // wraps to 64); in dehumidify mode the code 65 is always sent.
        if (!mode_dehumidity) {
            int wind_speed = tag + 1;
            if (wind_speed == 71) {
                wind_speed = 64;
            }
            keysCommand.execute(v, wind_speed);

            ((ACActivity) activity).windSpeed(wind_speed);
        } else {
            keysCommand.execute(v, 65);
            //调节风速跳转到自动档
            ((ACActivity) activity).windSpeed(65);

        }

    }

    // 跟发
    public void time() {
        keysCommand.execute(null, 80);
    }

    public interface windDirectionListener {
        void windDirections(int wDirection);
    }

    public interface windSpeedListener {
        void windSpeed(int wSpeed);
    }

}
