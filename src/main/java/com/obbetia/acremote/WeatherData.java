package com.obbetia.acremote;

import java.io.Serializable;

/**
 * Outdoor weather shown on the remote: temperature in Celsius and the icon drawable id.
 */
public class WeatherData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int temperature;
    private int weatherIconId;

    public WeatherData(int temperature, int weatherIconId) {
        this.temperature = temperature;
        this.weatherIconId = weatherIconId;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getWeatherIconId() {
        return weatherIconId;
    }
}
