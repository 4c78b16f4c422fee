/*
 * Builds a new Retrofit client on each call, with Gson turning JSON bodies into the model classes
 * and every callback posted to the Android main looper. The base URL is read from the bss.base_url
 * system property on each call, with the fixed host as fallback, so the property must be set
 * before a client is built.
 */
package com.client.bss.Retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitBase {

    public static Retrofit getClient() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("bss.base_url", "https://school-app.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                // Retrofit answers on the main thread by itself only where it sees Dalvik
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }
}
