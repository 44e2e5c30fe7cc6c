package com.welsavik.network.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.welsavik.database.BulkOperator;
import com.welsavik.database.DaoFactory;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.ApiServiceFactory;
import com.welsavik.network.di.component.JobComponent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import retrofit.RetrofitError;

/**
 * Base for network jobs. It gives subclasses the injected services, a shared retry rule and
 * default queue parameters.
 */
public abstract class BaseJob extends Job {
    public static final String TAG = "BaseJob";

    public static final int UI_HIGH = 10;
    public static final int BACKGROUND = 1;

    public static final int RETRY_LIMIT = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority { }

    public enum Status {
        Added,
        Run,
        Cancelled,
    }

    /**
     * These fields are transient, so persisted jobs do not store the services. inject must run
     * again before a reloaded job uses them.
     */
    @Inject public transient EventBus mEventBus;
    @Inject public transient AmplitudeHelper mAmplitudeHelper;
    @Inject public transient ApiServiceFactory mApiServiceFactory;
    @Inject public transient DaoFactory mDaoFactory;
    @Inject public transient BulkOperator mBulkOperator;

    public BaseJob(Params params) {
        super(params);
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // A retryable error backs off from a 1000 ms base that grows with runCount. Anything else
        // cancels the job, which triggers onCancel.
        return shouldRetry(throwable) ? RetryConstraint.createExponentialBackoff(runCount, 1000L)
                : RetryConstraint.CANCEL;
    }

    /**
     * Any error other than NetworkException is treated as transient and retried.
     */
    public boolean shouldRetry(Throwable throwable) {
        if (throwable instanceof NetworkException) {
            return ((NetworkException) throwable).shouldRetry();
        }

        return true;
    }

    public static String createHref(String baseUrl, String path, long id) {
        return baseUrl.replaceAll("www.shop.example", "api.shop.example") + path + id;
    }

    /**
     * Without an HTTP response the code is NULL_RESPONSE, which shouldRetry rejects.
     */
    public NetworkException createNetworkException(RetrofitError cause) {
        return new NetworkException(cause.getResponse() != null ? cause.getResponse().getStatus()
                : NetworkException.NULL_RESPONSE);
    }

    /**
     * Every job needs network and is persisted, so it survives a restart. The tags let callers
     * find or cancel it.
     */
    public static Params createDefaultParams(@Priority int priority, String... tags) {
        return new Params(priority).requireNetwork().persist().addTags(tags);
    }

    public void inject(JobComponent component) {
        component.inject(this);
    }
}
