package com.solvelia.android.library.utils;

import android.os.Environment;
import android.os.StatFs;

public class DiskInfo {

    /**
     * Free bytes of the internal data partition that this app may use.
     */
    public static long internalBytesAvailable() {
        // A new StatFs each call, so the figure is read fresh.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
