/*
 * Abstract base for fragments shown by AppcloudActivity: it keeps that activity for subclasses,
 * which the no-argument constructor leaves null, and each subclass takes JSON through bindData.
 */
package com.obvanex.appcloud.core.fragment;

import android.support.v4.app.Fragment;

import com.obvanex.appcloud.activity.AppcloudActivity;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {

    protected AppcloudActivity activity;

    public BaseFragment(AppcloudActivity activity) {
        super();
        this.activity = activity;
    }

    public BaseFragment() {
        super();
    }

    public abstract void bindData(JSONObject data);
}
