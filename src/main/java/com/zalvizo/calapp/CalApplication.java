/*
 * Runs once when the process starts. It keeps the application context and a DataKeeper over the
 * "cal_app" store in statics, builds a single Retrofit client that parses JSON with Gson and
 * returns RxJava types, and sets up the shared ImageLoader with default settings. The static
 * getters and sRetrofit stay null until onCreate has run.
 */
package com.zalvizo.calapp;

import android.app.Application;
import android.content.Context;

import com.litesuits.common.data.DataKeeper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the process-wide context, the stored settings and the Retrofit client of the app's server.
 */
public class CalApplication extends Application {

    private static Context context;
    private static DataKeeper dataKeeper;

    public static Retrofit sRetrofit;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        dataKeeper = new DataKeeper(context, "cal_app");
        // The server's address is the base_url setting.
        sRetrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // ImageLoader will not display images before init, so this must run before any screen
        // loads one.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    public static Context getContext() {
        return context;
    }

    public static DataKeeper getDataKeeper() {
        return dataKeeper;
    }
}
