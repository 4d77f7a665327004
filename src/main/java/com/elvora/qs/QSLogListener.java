/*
 * JNA callback the native logger calls with a level and a message; the constants name levels 0 to
 * 3.
 */
package com.elvora.qs;

import com.sun.jna.Callback;

public interface QSLogListener extends Callback {
    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;

    public void invoke(int level, String message);

};
