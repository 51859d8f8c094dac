/*
 * Contract for a light output that is initialised, fed timed RGBW samples and released.
 */
package com.obbetia.light;

public interface LightInf {
    public boolean init();
    public boolean release();
    public boolean sendLight(TimeRGBW rgb);
}
