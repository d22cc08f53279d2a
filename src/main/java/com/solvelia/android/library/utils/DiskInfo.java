package com.solvelia.android.library.utils;

import android.os.Environment;

public class DiskInfo {

    /**
     * Free bytes of the internal data partition that this app may use.
     */
    public static long internalBytesAvailable() {
        return Environment.getDataDirectory().getUsableSpace();
    }
}
