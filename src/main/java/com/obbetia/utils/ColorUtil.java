/*
 * Converts colours between 0..255 RGB and an HSL scale with hue 0..239 and saturation and
 * lightness 0..240, and derives brightness and colour-temperature approximations. Results are
 * four-int arrays: indices 0..2 hold the channels, and index 3 is 0 unless hsl2RgbWithBrightness
 * or ColorToRgbWithBrightness fill it with a brightness value. RGB to HSL goes through rgb2Hsl;
 * the reverse goes through hsl2Rgb and HueToRGB, and the brightness variants scale channels before
 * or after those calls.
 */
package com.obbetia.utils;

import android.graphics.Color;

public class ColorUtil {
	private static int HSLMAX=240;
	private static int RGBMAX=255;
	private static int UNDEFINED=HSLMAX * 2 / 3;
	
	public static int[] rgb2Hsl(float r,float g, float b)
	{
		int[] iHSL = new int[4];
		float h=0,s=0,l=0;
		float tr=0,tg=0,tb=0;
		
		r/=255;
		g/=255;
		b/=255;
		float minval = Math.min(r, Math.min(g, b));
		float maxval = Math.max(r, Math.max(g, b));
		float mdiff = maxval - minval;
		float msum = maxval + minval;

		l = msum / 2;
		if (mdiff == 0)
		{
			h = 0; 
			s = 0; 
		}    
		else 
		{   
			// Saturation divides by max + min for dark colours and by 2 - max - min for light
			// ones, giving 0..1 either way.
			s = (l < 0.5) ? mdiff / msum : mdiff / (2.0f - maxval - minval);
			tr = (float)((maxval - r) / 6.0 + mdiff / 2.0) / mdiff;
			tg = (float)((maxval - g) / 6.0 + mdiff / 2.0) / mdiff;
			tb = (float)((maxval - b) / 6.0 + mdiff / 2.0) / mdiff;
			
			
			// Worked example, pure red (255, 0, 0): max 1, min 0, l 0.5, s = 1/(2-1) = 1, tb = tg
			// = 2/3, so h = 0 and the result is {0, 240, 120}.
			if(r == maxval)  
				h = tb - tg;
			else if(g == maxval)  
				h = 1/3.0f + tr - tb;
			else if(b == maxval)  
				h = 2/3.0f + tg - tr; 
			else
				h = 0;

			 if(h < 0) h+=1.0;
			 if(h > 1) h-=1.0;
			 
		}

	    // Hue scales by 239 but saturation and lightness by 240; the clamps below keep the top
	    // edge inside those ranges.
	    iHSL[0] = (int)(h*239);
	    iHSL[1] = (int)(s*240);
	    iHSL[2] = (int)(l*240);

	    iHSL[0] = iHSL[0] < 239?iHSL[0]: 239; 
	    iHSL[1] = iHSL[1] < 240?iHSL[1]: 240; 
	    iHSL[2] = iHSL[2] < 240?iHSL[2]: 240; 

	    return iHSL;
	}
	
	public static int[] rgb2HslWithBrightness(int r, int g, int b, int brightness) {
		int[] hsl;

		// Channels are scaled by brightness/255 first, e.g. red 255 at brightness 128 becomes
		// 128.0, which lowers the lightness.
		hsl = rgb2Hsl((float)(r * ( brightness / 255.0)),
				(float)(g * ( brightness / 255.0)),
				(float)(b * ( brightness / 255.0)));
				
		return hsl;
		
	}
	
	/**
	 * Inverse of rgb2Hsl, truncating rather than rounding. Example {0, 240, 120}: h 0, s 1, l 0.5,
	 * q 1, p 0; HueToRGB gives 1 for red (hue 1/3), 0 for green (hue 0) and 0 for blue (hue -1/3
	 * wraps to 2/3), so {255, 0, 0}.
	 */
	public static int[] hsl2Rgb(float H, float S, float L) {
		
		float R=0,G=0,B=0;
		float p=0,q=0;
		float h=(float) (H/239.0);
		float s =(float) (S/240.0);
		float l=(float) (L/240.0);
		
		int[] r = new int[4];
		
		if (s == 0) {
			R = (float) (l * 255.0);
			G = (float) (l * 255.0);
			B = (float) (l * 255.0);
		} else {

			if (l < 0.5f) {
				q = l * (1 + s);

			} else {
				q = (l + s) - (l * s);
			}

			 p = 2*l - q;

			 R = 255.f * HueToRGB(p, q, h + 1.f / 3.f);
			 G = 255.f * HueToRGB(p, q, h);
			 B = 255.f * HueToRGB(p, q, h - 1.f / 3.f);
		}
		r[0]=(int)R;
		r[1]=(int)G;
		r[2]=(int)B;
		return r;
	}
	
	public static int[] hsl2RgbWithBrightness(float H, float S, float L) {
		
		int[] rgb = hsl2Rgb( H,  S,  L);
		
		// Scales the colour so its largest channel reaches about 255 and records the old maximum
		// in index 3; e.g. {128, 0, 0} gives brightness about 0.502, red near 255 and index 3 near
		// 128, with each /= truncating back to int.
		float brightness = (float) (Math.max(Math.max(rgb[0],rgb[1]),rgb[2])/255.0);
		rgb[0] /= brightness;
		rgb[1] /= brightness;
		rgb[2] /= brightness;
		rgb[3] = (int) (255.f * brightness);
		return rgb;
	}
	
	public static int[] hsl2DeviceRgb(float H, float S, float L) {
		int[] deviceRgb;
		
		// Lightness is inverted and clamped to 121..170 before conversion; e.g. L 200 becomes 55
		// and then 121, while L 100 becomes 155.
		L=255 - L;
		if( L < 121 ) {
			L = 121;
		}
		else if( L > 170 ) {
			L = 170;
		}
				
		deviceRgb = hsl2Rgb(H,S,L);
		return deviceRgb;
	}
	
	public static int[] ColorToHsl(int c)
	{
		int r,g,b;
		
		int a = Color.alpha(c);
		r = Color.red(c);
		g = Color.green(c);
		b = Color.blue(c);
		return rgb2Hsl(r,g,b);
	}
	
	public static int[] ColorToHslWithBrightness(int c, int brightness) {
		int[] hsl;
		
		int a = Color.alpha(c);
		int r = Color.red(c);
		int g = Color.green(c);
		int b = Color.blue(c);
		// Unlike rgb2HslWithBrightness, the scaled channels are truncated to int before
		// conversion.
		hsl = rgb2Hsl((int)(r * (brightness / 255.0)),
				(int)(g * (brightness / 255.0)),
				(int)(b * (brightness / 255.0)));
				
		return hsl;
		
	}
	
	public static float GetBrightness(int c) {
		float brightness;
		
		int a = Color.alpha(c);
		int r = Color.red(c);
		int g = Color.green(c);
		int b = Color.blue(c);
		
		brightness = GetBrightness(r,g,b);
		return brightness;
	}
	
	public static float GetBrightness(int r,int g, int b) {
		float brightness;
		// Largest channel over 255, so 0..1; e.g. (51, 102, 204) gives 0.8.
		brightness = (float) (Math.max(Math.max(r,g),b)/255.0);
		return brightness;
	}
	
	public static int[] ColorToRgb(int c) {
		int r,g,b;
		int[] rgb = new int[4];
				
		r = Color.red(c);
		g = Color.green(c);
		b = Color.blue(c);
		
		rgb[0]=r;
		rgb[1]=g;
		rgb[2]=b;
		return rgb;
	}
	
	public static int[] ColorToRgbWithBrightness(int c) {		
		int[] rgb = ColorToRgb(c);
		
		float brightness = Math.max(Math.max(rgb[0],rgb[1]),rgb[2])/(float)255;
		// Equals the largest channel, up to float truncation.
		rgb[3] = (int)(255.f * brightness);
		return rgb;
	}
	
	/**
	 * Wraps hue into 0..1 once. For hue in [1/6, 1/2), q is returned unchanged.
	 */
	private static float HueToRGB(float p, float q, float hue) {
		if (hue < 0.0)
			hue += 1.0f;
		else if (hue > 1.0)
			hue -= 1.0f;
		if ((6.0 * hue) < 1.0)
			q = (float) (p + (q - p) * 6.0 * hue);
		else if ((2.0 * hue) < 1.0) // 1/2
		;
		else if ((3.0 * hue) < 2.0) // 2/3
			q = (float) (p + (q - p) * ((2 / 3.0) - hue) * 6f);
		else
			q = p;
		return q;
	}
	
	/**
	 * 蓝牙灯的色温值需要先用这个方法转换得到一个有效的色温值，之后再使用colorTemperatureToRGB转换得到RGB
	 */
	public static int colorToColorTemperture(int colorTemperture)
	{
		// Linear map: 0x9a gives 6500 and 0x9a + 0xd8 gives 6500 - 3800 = 2700; integer division
		// truncates values in between.
		return 6500 - ((colorTemperture - 0x9a)*3800)/0xd8;
	}
	
	/**
	 * 将蓝牙灯的色温值转换为近似的RGB颜色
	 */
	public static double[] colorTemperatureValue3ToRGB(int colorTemperture)
	{
		return colorTemperatureToRGB(colorToColorTemperture(colorTemperture));
	}
	
	/**
	 * 通过色温计算R、G、B值，色温范围限定为最小2700最大6500
	 * @return {R, G, B}
	 */
	public static double[] colorTemperatureToRGB(int colorTemperture)
	{
		double r=0, g=0, b=0;
	    
	    if(colorTemperture > 6500)
	    {
	        colorTemperture  = 6500;
	    }
	    if(colorTemperture < 2700)
	    {
	        colorTemperture  = 2700;
	    }

	    // Integer division drops the last two digits before widening, so 6549 clamps to 6500 and
	    // becomes 65, and 2799 becomes 27.
	    double temperature = colorTemperture / 100;
	    if(temperature <= 66)
	    {
	        r = 233;
	        // For 6500 (65): g ≈ 99.47·ln 65 - 161.12 ≈ 254.1 and b ≈ 138.52·ln 55 - 305.04 ≈
	        // 250.0; for 2700 (27): g ≈ 166.7 and b ≈ 87.4.
	        g = 99.4708025861 * Math.log(temperature) - 161.1195681661;
	        if(temperature <= 19)
	        {
	            b = 0;
	        }
	        else
	        {
	            b = 138.5177312231 * Math.log(temperature-10) - 305.0447927307;
	        }
	    }
	    else
	    {
	    	r = temperature -60;
	    	r = 329.698727446 * Math.pow(r,-0.1332047592);
	        g = temperature -60;
	        g = 288.1221695283 * Math.pow(g,-0.0755148492);
	        b = 255;
	    }
	    
	    // Non-positive channels are raised to 1; values above 255 are not clamped.
	    if(r <= 0)
	    {
	        r = 1;
	    }
	    if(g <= 0)
	    {
	        g = 1;
	    }
	    if(b <= 0)
	    {
	        b = 1;
	    }
	    
	    double[] ret = {r,g,b};
	    return ret;

	}
	
}
