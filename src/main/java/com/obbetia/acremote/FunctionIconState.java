package com.obbetia.acremote;

import android.view.View;

import com.obbetia.skyairconditioning.R;

/**
 * Background handlers that share KeysFunction's method names. Only mode_auto changes anything: it
 * replaces v's background with the selected auto drawable. The other handlers leave the View
 * untouched.
 */
public class FunctionIconState {
    String TAG = "wwj";

    // 模式 自动
    public void mode_auto(View v) {
        v.setBackgroundResource(R.drawable.mode_auto_s);
    }

    // 模式 制热
    public void mode_heating(View v) {

    }

    // 模式 制冷
    public void mode_cooling(View v) {

    }

    // 模式 除湿
    public void mode_desiccant(View v) {

    }

    // 模式 送风
    public void mode_supplyAir(View v) {

    }

    // 睡眠
    public void sleep(View v) {

    }

    // 风向 所有
    public void windDirection_all(View v) {

    }

    // 风向 上下
    public void windDirection_upDown(View v) {

    }

    // 风向 左右
    public void windDirection_rightLeft(View v) {

    }

    // 风向 关闭
    public void windDirection_closeAll(View v) {

    }

    // 风速 自动
    public void windspeed_auto(View v) {

    }

    // 风速 1档
    public void windspeed_1(View v) {

    }

    // 风速 2档
    public void windspeed_2(View v) {

    }

    // 风速 3档
    public void windspeed_3(View v) {

    }

    // 风速 4档
    public void windspeed_4(View v) {

    }

    // 风速 5档
    public void windspeed_5(View v) {

    }

    // 跟发
    public void time(View v) {

    }
}
