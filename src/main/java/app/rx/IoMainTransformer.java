package app.rx;

import h.c.i_2;
import h.c.o.e.c.o;
import h.c.o.e.c.r;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import java.util.Objects;

/**
 * Shared stateless transformer: subscribes upstream on one scheduler and delivers on another.
 * Reuse INSTANCE rather than creating copies.
 */
public final class IoMainTransformer implements ObservableTransformer
{
    public static final IoMainTransformer INSTANCE;
    
    static {
        INSTANCE = new IoMainTransformer();
    }
    
    @Override
    public final ObservableSource apply(Observable observable) {
        i_2 subscribeScheduler = h.c.r.a.b;
        Objects.requireNonNull(subscribeScheduler, "scheduler is null");
        // Subscription is moved first, then observation, so upstream work and downstream delivery
        // run on separate schedulers.
        r subscribed = new r<>(observable, subscribeScheduler);
        i_2 observeScheduler = h.c.k.a.a.a_4;
        Objects.requireNonNull(observeScheduler, "scheduler == null");
        int bufferSize = Flowable.b_3;
        h.c.o.b.b.a(bufferSize, "bufferSize");
        return new o<>(subscribed, observeScheduler, false, bufferSize);
    }
}
