/*
 * Static logging facade with info, warn and error levels under the default tag "IOT". Its static
 * initializer looks up i, w and e on a SkyLogger class by reflection; a level whose method was
 * found logs there, otherwise to android.util.Log or, in LOG_JAVA mode, to System.out and
 * System.err. logOnFlag switches all output off, and error messages also carry the caller's class,
 * method and source position.
 */
package com.obbetia.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Logger
 */
public class Logger {
    public static final int LOG_ANDROID = 1;
    public static final int LOG_JAVA = 0;
    private static int LOG_MODE = LOG_ANDROID;

    private static final String TAG = "IOT";
    private static final int traceFlag = 1;
    public static boolean logOnFlag = true;
    private static Method logi;
    private static Method logw;
    private static Method loge;

    static {

        // If the class or a later method is missing, methods found so far stay set and the
        // remaining levels fall back.
        try {
            Class<?> clazz = Class
                    .forName("com.obbetia.framework.skysdk.logger.SkyLogger");
            logi = clazz.getMethod("i", String.class, String.class);
            logw = clazz.getMethod("w", String.class, String.class);
            loge = clazz.getMethod("e", String.class, String.class);
        }
        catch (Exception e) {
            try {
                // Probes for the Android logging class; without it output goes to the standard
                // streams.
                Class.forName("android.util.Log");
                LOG_MODE = LOG_ANDROID;
            } catch (ClassNotFoundException e2) {
                LOG_MODE = LOG_JAVA;
            }
        }
    }

    public static void setLogFlag(boolean flag) {
        logOnFlag = flag;
    }
    public static void setLogType(int mode) {
        LOG_MODE =  mode;
    }
    private static  String traceInfo(String _msg){
        Exception e = new Exception(_msg);
        StackTraceElement[] st = e.getStackTrace();
        // Frames run traceInfo, e_, the public e overload, then its caller, so index traceFlag + 2
        // = 3 names the logging code; calling e_ directly shifts this one frame too far up the
        // stack.
        StackTraceElement element = st[traceFlag+2];
        String s = _msg + "\n" + "       " +element.getClassName()+"."+element.getMethodName()+ (element.isNativeMethod() ? "(Native Method)" : (element.getFileName()!=null && element.getLineNumber()>=0 ? "("+element.getFileName()+":"+element.getLineNumber()+")"
                : (element.getFileName()!=null ?  "("+element.getFileName()+")" : "(Unknown Source)")));
        return s;
    }

    public static void i(){
        i_(TAG, "");
    }
    public static  void i(Object _msg)    {
        // A null object is passed on as null, which i_ logs as the text "null".
        i_(TAG, _msg==null?null:_msg.toString());
    }
    public static void i(String _msg) {
        i_(TAG, _msg);
    }
    private static void i_(String tag, String _msg) {
        if (logOnFlag) {
            String msg = String.valueOf(_msg);
            if (logi != null) {
                try {
                    // A failing reflective call drops the message without falling back to Log.
                    logi.invoke(null, tag, msg);
                } catch (Exception e) {
                }
            } else {
                if (LOG_MODE == LOG_JAVA) {
                    System.out.println(tag + " " + msg);
                } else {
                    // Logs under TAG rather than the tag argument; i_ is only called with TAG
                    // here.
                    Log.i(TAG, msg);
                }
            }
        }
    }

    public static void w(String _msg) {
        w_(TAG, _msg);
    }
    public static void w(String tag, String _msg) {
        w_(tag, _msg);
    }
    private static void w_(String tag, String _msg) {
        if (logOnFlag) {
            String msg = String.valueOf(_msg);
            if (logw != null) {
                try {
                    logw.invoke(null, tag, msg);
                } catch (Exception e) {
                }
            } else {
                if (LOG_MODE == LOG_JAVA) {
                    System.out.println(tag + " " + msg);
                } else {
                    Log.w(tag, msg);
                }
            }
        }
    }

    public static void e(String _msg) {
        e_(TAG, _msg);
    }
    public static void e(String tag, String _msg) {
        e_(tag, _msg);
    }
	public static void e_(String tag, String _msg) {
		if (logOnFlag) {
			// Unlike i_ and w_, the message passes through traceInfo, whose string concatenation
			// also turns null into "null".
			String msg = traceInfo(_msg);
			if (loge != null) {
				try {
					loge.invoke(null, tag, msg);
				} catch (Exception e) {
				}
			} else {
				if (LOG_MODE == LOG_JAVA) {
					System.err.println(tag + " " + msg);
				} else {
					Log.e(tag, msg);
				}
			}
		}
	}

    public static void main(String[] args)
    {
        // Logs an empty message at info level.
        i();
    }
}
