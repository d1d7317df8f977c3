package com.hihonor.mcs.fitness.wear;

import android.content.Context;

import com.hihonor.mcs.fitness.wear.api.auth.AuthClient;
import com.hihonor.mcs.fitness.wear.api.device.DeviceClient;
import com.hihonor.mcs.fitness.wear.api.p2p.P2pClient;
import com.hihonor.mcs.fitness.wear.auth.AuthClientImpl;
import com.hihonor.mcs.fitness.wear.device.DeviceClientImpl;
import com.hihonor.mcs.fitness.wear.p2p.P2pClientImpl;

/**
 * Stands in for Honor Wear Kit's WearKit entry point: hands out one client of each kind per
 * process, the first commit's DeviceClientImpl and P2pClientImpl and the stand-in AuthClientImpl.
 */
public final class WearKit {
    private WearKit() {
    }

    public static synchronized DeviceClient getDeviceClient(Context context) {
        if (DeviceClientImpl.instance == null) {
            DeviceClientImpl.instance = new DeviceClientImpl(context.getApplicationContext());
        }
        return DeviceClientImpl.instance;
    }

    public static synchronized AuthClient getAuthClient(Context context) {
        if (AuthClientImpl.instance == null) {
            AuthClientImpl.instance = new AuthClientImpl(context.getApplicationContext());
        }
        return AuthClientImpl.instance;
    }

    /** P2pClientImpl's setters hand back this instance. */
    public static synchronized P2pClient getP2pClient(Context context) {
        if (P2pClientImpl.instance == null) {
            P2pClientImpl.instance = new P2pClientImpl(context.getApplicationContext());
        }
        return P2pClientImpl.instance;
    }
}
