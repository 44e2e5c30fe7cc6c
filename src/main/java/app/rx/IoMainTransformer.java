/*
 * For use with compose, this runs an Observable's subscription on the RxJava io scheduler and
 * delivers its items on the Android main thread. INSTANCE holds no state, so one instance serves
 * every stream.
 */
package app.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class IoMainTransformer implements ObservableTransformer
{
    public static final IoMainTransformer INSTANCE;
    
    static {
        INSTANCE = new IoMainTransformer();
    }
    
    @Override
    public final ObservableSource apply(Observable observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
