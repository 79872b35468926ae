/*
 * Base for fragments: the subclass view is built once and cached, initData runs after the host
 * activity is created, and the one public subscription is released on destroy.
 */
package com.ixronor.partner.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Subscription;

public abstract class BaseFragment extends Fragment {

    protected final String tag = getClass().getSimpleName();
    public Subscription subscription;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract View createView();

    public abstract void initData();

    public void unsubscribeSafely(Subscription s) {
        if (s != null && !s.isUnsubscribed()) {
            s.unsubscribe();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still be attached to its old container, and a view can have only one
        // parent, so it is detached before being returned.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = createView();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every activity creation, including when the cached view is reused, so initData
        // must tolerate repeated calls.
        initData();
    }

    @Override
    public void onDestroy() {
        unsubscribeSafely(subscription);
        super.onDestroy();
    }
}
