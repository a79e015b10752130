/*
 * Wraps android.util.Log. v, d, i and e write only while AppConstantsCoreLib.isDebug is true. log
 * and logsend always write at debug level under fixed tags and skip null strings. The show16
 * overloads log byte arrays as bracketed lists of two-digit upper-case hex.
 */
package com.wt.corelib.help;

import android.util.Log;

import com.wt.corelib.constants.AppConstantsCoreLib;

import java.util.ArrayList;
import java.util.List;

public class MyLog {

	public static void v(String Tag, String str) {
		if (AppConstantsCoreLib.isDebug) {
			Log.v(Tag, str);
		}
	}

	public static void d(String Tag, String str) {
		if (AppConstantsCoreLib.isDebug) {
			Log.d(Tag, str);
		}

	}

	public static void i(String Tag, String str) {
		if (AppConstantsCoreLib.isDebug) {
			Log.i(Tag, str);
		}
	}

	public static void e(String Tag, String str) {
		if (AppConstantsCoreLib.isDebug) {
			Log.e(Tag, str);
		}
	}
	
	public static void log(String msg, Exception e) {
        Log.d("tag", msg, e);
    }

    public static void log(String string) {
        if (string != null)
            Log.d("tag", string);
    }
    
    public static void logsend(String string) {
        if (string != null)
            Log.d("tagsend", string);
    }

    public static void show16(byte[] buffer) {
        log(buffer2String(buffer));
    }

    public static void show16(String prefix, byte[] buffer) {
        log(prefix + buffer2String(buffer));
    }

    /**
     * Logs only the first d bytes of buffer; a d larger than buffer's length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void show16(String prefix, byte[] buffer, int d) {
        log(prefix + show16(buffer, d));
    }

    private static String show16(byte[] buffer, int d) {
        return show16(buffer, 0, d);
    }

    private static String show16(byte[] buffer, int i, int d) {
        int c = d - i;
        byte[] buffer2 = new byte[c];
        for (int b = 0; b < c; b++) {
            buffer2[b] = buffer[b];
        }
        return buffer2String(buffer2);
    }

    /**
     * A null buffer gives an empty string; otherwise {0x0A, -128} prints as [0A, 80].
     */
    private static String buffer2String(byte[] buffer) {
        if (buffer != null) {
            List<String> list = new ArrayList<String>();
            for (byte b : buffer) {
                list.add(trim(Integer.toHexString(b)).toUpperCase());
            }
            return list.toString();
        }
        return "";
    }

    private static String trim(String text) {
        // Integer.toHexString sign-extends a negative byte to eight digits, such as ffffff80, so
        // only the last two are kept; a single digit gets a leading zero.
        if (text.length() == 8) {
            text = text.substring(6);
        }
        if (text.length() == 1) {
            text = "0" + text;
        }
        return text;
    }

}
