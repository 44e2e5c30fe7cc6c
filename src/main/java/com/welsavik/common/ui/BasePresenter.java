package com.welsavik.common.ui;

import android.os.Bundle;

import com.welsavik.common.utils.Optional;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Objects;

import timber.log.Timber;

/**
 * Base presenter for MVP views.
 */
public abstract class BasePresenter<V extends BaseView> {

    public static final String TAG = "BasePresenter";

    /**
     * Weak reference, so the presenter does not keep a detached view alive.
     */
    private WeakReference<V> view = null;
    /**
     * Guards onLoad so it runs once per attach, until the next dropView.
     */
    private boolean loaded;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BasePresenter() {

    }

    public void addDisposable(Disposable disposable) {
        this.compositeDisposable.add(disposable);
    }

    /**
     * Any view already attached is dropped first. That clears disposables and resets loaded, so
     * onLoad runs again for the new view.
     */
    public final void takeView(final V view, Bundle extras) {
        Timber.tag(TAG).v("takeView " + view + ", " + loaded);

        Objects.requireNonNull(view, "new view must not be null");

        if (this.view != null) {
            V oldView = this.view.get();
            // dropView only checks its argument for null, so a cleared reference falls back to the new view.
            dropView(oldView != null ? oldView : view);
        }

        this.view = new WeakReference<V>(view);

        if (!loaded) {
            loaded = true;
            Timber.tag(TAG).v("onLoad ");
            onLoad(extras);
        }
    }

    public void onDestroy() {

    }

    /**
     * Does nothing when no view is attached.
     */
    public void safeShowContent() {
        Optional<V> viewOpt = getView();
        if (viewOpt.isPresent()) {
            viewOpt.get().showContent();
        }
    }

    /**
     * Called when the view has been dropped.
     */
    public void onDropView() {
        // NO-OP
    }

    public final Optional<V> getView() {
        try {
            if (view == null && view.get() != null) {
                return Optional.empty();
            }
            return Optional.of(view.get());
        } catch (NullPointerException e) {
            return Optional.empty();
        }

    }

    /**
     * The argument is only checked for null. It is never compared with the attached view.
     */
    public final void dropView(V view) {
        Objects.requireNonNull(view, "dropped view must not be null");

        // Reset before onDropView, so the next takeView triggers onLoad again.
        loaded = false;
        this.view = null;

        this.compositeDisposable.clear();

        onDropView();
    }

    public void onRestore(Bundle extras) {

    }

    public void onSave(Bundle outState) {

    }

    public void onRefresh(Bundle oState) {
    }

    /**
     * This method is called once where there is a real need for the presenter to load data
     */
    public abstract void onLoad(Bundle savedState);


}
