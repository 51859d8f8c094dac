/*
 * A mutable value holding a timestamp and four byte channels, R, G, B and W. Each setter returns
 * this, so calls can be chained.
 */
package com.obbetia.light;

public class TimeRGBW {

    private long mTime;
    /**
     * Channels are signed Java bytes, so a level above 127 reads back negative; for example, 200
     * is stored and printed as -56.
     */
    private byte mR;
    private byte mG;
    private byte mB;
    private byte mW;

    public long getTime() {
        return mTime;
    }

    public TimeRGBW setTime(long time) {
        mTime = time; return this;
    }

    public byte getR() {
        return mR;
    }

    public TimeRGBW setR(byte r) {
        mR = r; return this;
    }

    public byte getG() {
        return mG;
    }

    public TimeRGBW setG(byte g) {
        mG = g;return this;
    }

    public byte getB() {
        return mB;
    }

    public TimeRGBW setB(byte b) {
        mB = b;return this;
    }

    public byte getW() {
        return mW;
    }

    public TimeRGBW setW(byte w) {
        mW = w;return this;
    }

    @Override
    public String toString() {
        return "TimeRGBW{" +
                "mTime=" + mTime +
                ", mR=" + mR +
                ", mG=" + mG +
                ", mB=" + mB +
                ", mW=" + mW +
                '}';
    }
}
