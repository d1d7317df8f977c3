// Stand-in for an internal helper of Huawei Wear Engine (no registry here serves Wear Engine): argument checks and
// logging.
package com.huawei.wearengine.common;

import android.util.Log;

import com.huawei.wearengine.WearEngineException;

public final class a {
    private a() {
    }

    /**
     * Fails with the invalid-argument error when the object is null.
     */
    public static void a(Object object, String message) {
        if (object == null) {
            Log.e("WearEngine", message);
            throw new WearEngineException(WearEngineErrorCode.ERROR_CODE_INVALID_ARGUMENT);
        }
    }

    public static void a(String tag, String message) {
        Log.e(tag, message);
    }

    public static void c(String tag, String message) {
        Log.w(tag, message);
    }
}
