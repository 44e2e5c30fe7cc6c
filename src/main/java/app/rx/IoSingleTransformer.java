package app.rx;

import h.c.i_2;
import h.c.o.e.d.e_2;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

import java.util.Objects;

/**
 * Single counterpart of IoMainTransformer: subscribes on one scheduler and observes on another. No
 * buffer size is needed because a Single emits once.
 */
public final class IoSingleTransformer implements SingleTransformer
{
    public static final IoSingleTransformer INSTANCE;
    
    static {
        INSTANCE = new IoSingleTransformer();
    }
    
    @Override
    public final SingleSource apply(Single single) {
        i_2 subscribeScheduler = h.c.r.a.b;
        Objects.requireNonNull(subscribeScheduler, "scheduler is null");
        e_2 subscribed = new e_2<>(single, subscribeScheduler);
        i_2 observeScheduler = h.c.k.a.a.a_4;
        Objects.requireNonNull(observeScheduler, "scheduler == null");
        return new h.c.o.e.d.d<>(subscribed, observeScheduler);
    }
}
