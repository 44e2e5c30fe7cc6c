/*
 * For each error, decides whether to retry after a delay or give up, counting attempts in a
 * one-element array shared with whoever built it.
 */
package app.rx;

import timber.log.Timber;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public final class RetryDelayFunction implements Function
{
    /**
     * One-element array used as a mutable counter shared across calls. It is never reset here, so
     * it counts every error for as long as the array lives.
     */
    public final int[] retryCounter;
    public final int maxRetries;
    public final long delayMillis;
    public final TimeUnit timeUnit;
    
    public RetryDelayFunction(final int[] retryCounter, final int maxRetries, final long delayMillis, final TimeUnit timeUnit) {
        super();
        this.retryCounter = retryCounter;
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.timeUnit = timeUnit;
    }
    
    @Override
    public final Object apply(Object o) {
        int[] retryCounter = this.retryCounter;
        int maxRetries = this.maxRetries;
        long delayMillis = this.delayMillis;
        TimeUnit timeUnit = this.timeUnit;
        Throwable error = (Throwable) o;
        Flowable<Long> flowable;
        // The counter is incremented before the test, so maxRetries 3 allows two timed retries and
        // the third error is passed on.
        if (++retryCounter[0] < maxRetries) {
            Timber.tag("RxUtils").v("retryCount " + retryCounter[0] + " return timer");
            // Exponential backoff: the delay grows with each retry
            long delay = (long) Math.pow(delayMillis, retryCounter[0]);
            // The delay is delayMillis raised to the retry count, so 2 gives 2 then 4 units and 1
            // stays 1. Math.max keeps the timer delay from going negative.
            flowable = Flowable.timer(Math.max(0L, delay), timeUnit, Schedulers.computation());
        } else {
            Timber.tag("RxUtils").v("return error");
            flowable = Flowable.error(error);
        }
        return flowable;
    }
}
