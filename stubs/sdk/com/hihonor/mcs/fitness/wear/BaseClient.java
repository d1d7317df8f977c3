package com.hihonor.mcs.fitness.wear;

import android.content.Context;

import com.hihonor.mcs.fitness.wear.client.ApiLevelManager;
import com.hihonor.mcs.fitness.wear.service.HealthServiceBinder;
import com.hihonor.mcs.fitness.wear.service.HealthServiceProxy;

/**
 * Stands in for Honor Wear Kit's BaseClient: what every Wear Kit client shares, the API level
 * table, the proxy of the health service and the step that binds it.
 */
public abstract class BaseClient {
    public Context context;

    public ApiLevelManager apiLevelManager;

    public HealthServiceProxy healthServiceProxy;

    public BaseClient(Context context) {
        this.context = context;
        this.apiLevelManager = ApiLevelManager.getInstance();
        this.healthServiceProxy = HealthServiceProxy.getInstance(context);
    }

    /**
     * Binds the Honor Health app's service unless it is bound; waits up to 5 s for it, so it runs
     * inside a background task.
     */
    public void ensureServiceConnected() {
        HealthServiceBinder.getInstance().bindWearService(context);
    }
}
