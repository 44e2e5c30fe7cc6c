/*
 * Static helpers that return shared Rx transformers for Observable and Single chains and build a
 * retry handler for Flowable error streams. Each helper returns an object from app.rx rather than
 * building the operators here.
 */
package com.welsavik.common.rx;

import app.rx.IoMainTransformer;
import app.rx.IoSingleTransformer;
import app.rx.RetryFlatMapFunction;

import io.reactivex.Flowable;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RxUtils {
    public static final String TAG = "RxUtils";

    /**
     * Every T gets back the same shared transformer instance.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return IoMainTransformer.INSTANCE;
    }

    public static <T> SingleTransformer<T, T> applySingleSchedulers() {
        return IoSingleTransformer.INSTANCE;
    }

    public static Function<Flowable<? extends Throwable>, Flowable<?>> exponentialBackoff(
            final int maxRetries, final long delay, final TimeUnit unit) {
        // This one-element array gives the handler a mutable retry counter that starts at zero.
        // Each call makes a new array, so separate calls never share a counter.
        final int[] retryCount = new int[]{0};

        return new RetryFlatMapFunction(
                retryCount,
                maxRetries,
                delay,
                unit);
    }
}
