/*
 * Base for fragments that follow one request type through SliceApplication.lifecycleTracker and
 * answer its state with startAction, onDone or showError. The stored state is checked in a_, which
 * also registers the listener, and later changes arrive through onStateChanged until f removes the
 * listener. A matching state change sets the tracked state to STATE_REMOVE before it is acted on.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.utils.RequestState;
import com.welsavik.slicemobile.utils.RequestState.ActionState;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;

abstract public class BaseProgressFragment extends Fragment implements StateListener {

    /**
     * Request type this fragment follows; subclasses set it, otherwise it stays NO_ACTION.
     */
    protected RequestType pendingAction = RequestType.NO_ACTION;

    protected abstract void showError(String error);

    protected abstract void startAction();

    protected abstract void onDone();

    /**
     * Click listener that finishes the owning activity when there is one, then marks the pending
     * action STATE_REMOVE.
     */
    final class FinishOnClickListener implements DialogInterface.OnClickListener  {
        private BaseProgressFragment owner = BaseProgressFragment.this;


        @Override
        public final void onClick(DialogInterface dialog, int which) {
            FragmentActivity activity = owner.j();
            if (activity != null) {
                activity.finish();
            }
            SliceApplication.lifecycleTracker.setState(owner.pendingAction, ActionState.STATE_REMOVE);
        };
    }

    @Override
    public void f() {
        super.f();
        SliceApplication.lifecycleTracker.removeListener(this);
    }

    @Override
    public final void a_() {
        super.a_();
        SliceApplication.lifecycleTracker.addListener(this);
        // Replays a state reached while no listener was registered: STATE_NOT_FOUND starts the
        // action, STATE_DONE calls onDone, STATE_ERROR shows the stored error description, and any
        // other state, such as in progress, waits for onStateChanged.
        ActionState result = SliceApplication.lifecycleTracker.getState(this.pendingAction);
        SliceApplication.logger.debug("ACTION=" + this.pendingAction + " STATUS:     " + result);
        if (ActionState.STATE_NOT_FOUND == result) {
            startAction();
        } else if (ActionState.STATE_DONE == result) {
            onDone();
        } else if (ActionState.STATE_ERROR == result) {
            Bundle payload = SliceApplication.lifecycleTracker.getResult(this.pendingAction);
            String error = payload.getString("key_error_description");
            showError(error);
        }
    }

    @Override
    public final void onStateChanged(RequestState.ActionType type,
                                     RequestState.ActionState status,
                                     Bundle payload) {
        if (type == this.pendingAction) {
            // Set to STATE_REMOVE for every status of the matching type, including ones that are
            // neither error nor done.
            SliceApplication.lifecycleTracker.setState(
                this.pendingAction,
                RequestState.ActionState.STATE_REMOVE);
            if (status == RequestState.ActionState.STATE_ERROR) {
                String description = payload.getString("key_error_description");
                FragmentActivity activity = this.j();
                // showError and onDone go through runOnUiThread; the description is read here and
                // copied into the Runnable.
                activity.runOnUiThread(new Runnable() {
                    private String error = description;
                    @Override
                    public void run() {
                        showError(error);
                    }
                });
            } else if (status == RequestState.ActionState.STATE_DONE) {
                FragmentActivity activity = this.j();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDone();
                    }
                });
            }
        }
    }
}
