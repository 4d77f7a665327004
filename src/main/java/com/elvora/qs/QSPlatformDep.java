/*
 * When the class initializes, it loads the shared C++ runtime first and then the qse library,
 * which QSJna binds through LIBQSE.
 */
package com.elvora.qs;

import com.sun.jna.NativeLibrary;

public class QSPlatformDep {
    public static final String QSLIBNAME = "qse";

    // native interface
    public static final NativeLibrary LIBQSE;
    static {
        System.out.println("LOADING C++ runtime");
        NativeLibrary.getInstance("c++_shared");

        System.out.println("LOADING PLATFORM");
        LIBQSE = NativeLibrary.getInstance(QSLIBNAME);
    }
}
