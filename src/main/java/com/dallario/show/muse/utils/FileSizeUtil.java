package com.dallario.show.muse.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Sizes in bytes of the internal storage that holds the app's data.
 */
public class FileSizeUtil {

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }
}
