package com.nortetix.unit;

import android.content.Context;
import android.content.pm.PackageManager;

public class Common {
    /** The app's versionCode, or 0 if it can't be read. */
    public static int getVerCode(Context context) {
        try {
            // Flags 0: versionCode is part of the basic PackageInfo, so nothing extra is
            // requested.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
