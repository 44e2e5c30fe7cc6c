package app.rx;

import h.c.o.c.f_2;
import h.c.o.e.a.h_2;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Maps a stream of errors to retry timers or a final error. The settings are handed unchanged to
 * RetryDelayFunction.
 */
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
        // retryCounter is passed as the same array, so every error the mapper handles sees the
        // earlier increments.
        RetryDelayFunction mapper = new RetryDelayFunction(retryCounter, maxRetries, delayMillis, timeUnit);
        Objects.requireNonNull(flowable);
        // One buffer size value is used for both the concurrency and buffer limits below.
        int bufferSize = Flowable.b_3;
        h.c.o.b.b.a(bufferSize, "maxConcurrency");
        h.c.o.b.b.a(bufferSize, "bufferSize");
        Flowable result;
        // Flat-map every error to a retry timer or a final error
        if (flowable instanceof f_2) {
            Object value = ((f_2) flowable).call();
            result = value == null ? h.c.o.e.a.b.c : new h_2<>(value, mapper);
        } else {
            result = new h.c.o.e.a.d<>(flowable, mapper, false, bufferSize, bufferSize);
        }
        return result;
    }
}
