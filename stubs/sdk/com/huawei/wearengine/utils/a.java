// Stand-in for an internal helper of Huawei Wear Engine (no registry here serves Wear Engine): whether the Health
// app supports a feature, as WearEngineStandIn holds it.
package com.huawei.wearengine.utils;

import com.huawei.wearengine.WearEngineStandIn;

public final class a {
    private a() {
    }

    public static boolean a(String feature) {
        return WearEngineStandIn.supports(feature);
    }
}
