/*
 * Client for the algorithm pool service, building on IServiceClient. It supplies the bind intent,
 * which targets BIND_ACTION in PACKAGE_NAME, and the conversion of the returned binder into an
 * IAlgorithmPool. getInstance shares a single instance.
 */
package com.meizu.aiservice.api;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.meizu.aiservice.base.IServiceClient;

public class AlgorithmPoolClient extends IServiceClient<IAlgorithmPool>
{
    public interface BindCallback extends IServiceClient.BindCallback<IAlgorithmPool>
    {
    }

    private final static AlgorithmPoolClient INSTANCE = new AlgorithmPoolClient();
    public final static String PACKAGE_NAME_DEFAULT = "com.meizu.superalgorithmservice";
    /**
     * The action and package are non-final statics read each time getIntent runs, so changing them
     * redirects later binds; PACKAGE_NAME_DEFAULT stays fixed.
     */
    public static String BIND_ACTION = "com.meizu.superalgorithmservice.START";
    public static String PACKAGE_NAME = "com.meizu.superalgorithmservice";

    public static AlgorithmPoolClient getInstance()
    {
        return AlgorithmPoolClient.INSTANCE;
    }

    public AlgorithmPoolClient()
    {
    }

    @Override
    public IAlgorithmPool asInterface(IBinder binder)
    {
        return IAlgorithmPool.Stub.asInterface(binder);
    }

    @Override
    public Intent getIntent(@NonNull Context context)
    {
        Intent bindIntent = new Intent(AlgorithmPoolClient.BIND_ACTION);
        // Setting the package makes the intent explicit, which Android requires for binding to a
        // service.
        bindIntent.setPackage(PACKAGE_NAME);
        return bindIntent;
    }
}
