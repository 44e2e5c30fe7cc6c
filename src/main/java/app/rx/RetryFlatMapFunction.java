/*
 * Turns a Flowable of errors into a Flowable of retry signals by flat-mapping each error through
 * RetryDelayFunction. Under retryWhen, a timer tick resubscribes the source and an emitted error
 * ends it.
 */
package app.rx;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public final class RetryFlatMapFunction implements Function
{
    public final int[] retryCounter;
    public final int maxRetries;
    public final long delayMillis;
    public final TimeUnit timeUnit;
    
    public RetryFlatMapFunction(final int[] retryCounter, final int maxRetries, final long delayMillis, final TimeUnit timeUnit) {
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
        Flowable flowable = (Flowable) o;
        // A new mapper is made on each call but shares retryCounter, so counts carry over between
        // calls that pass the same array.
        RetryDelayFunction mapper = new RetryDelayFunction(retryCounter, maxRetries, delayMillis, timeUnit);
        // Flat-map every error to a retry timer or a final error
        return flowable.flatMap(mapper);
    }
}
