package com.elrino.network;

import retrofit.RestAdapter;

/**
 * The one RestAdapter of the registration service at Api.HOST.
 */
public class KzRestAdapter {

    private static RestAdapter restAdapter;

    /**
     * synchronized so that two threads on first use cannot each build an adapter.
     */
    public static synchronized RestAdapter getRestAdapter() {
        if (restAdapter == null) {
            restAdapter = new RestAdapter.Builder().setEndpoint(Api.HOST).build();
        }
        return restAdapter;
    }
}
