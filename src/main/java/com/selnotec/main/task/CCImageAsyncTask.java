package com.selnotec.main.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * An AsyncTask for decoding pictures; IMAGE_EXECUTOR keeps picture work off the shared pool.
 */
public abstract class CCImageAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final Executor IMAGE_EXECUTOR = Executors.newFixedThreadPool(2);
}
