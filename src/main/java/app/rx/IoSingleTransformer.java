/*
 * For use with compose on a Single, this subscribes on the RxJava io scheduler and delivers the
 * result or error on the Android main thread. The shared INSTANCE holds no state.
 */
package app.rx;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class IoSingleTransformer implements SingleTransformer
{
    public static final IoSingleTransformer INSTANCE;
    
    static {
        INSTANCE = new IoSingleTransformer();
    }
    
    @Override
    public final SingleSource apply(Single single) {
        return single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
