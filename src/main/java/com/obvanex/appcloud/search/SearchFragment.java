package com.obvanex.appcloud.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.layout.BrowserView;
import com.obvanex.appcloud.core.layout.SectionLayout;

public final class SearchFragment extends Fragment {
	private SectionLayout pageContainer;
    BrowserView pageView;
    private boolean userVisible;
    private String searchUrl = "";
    private String logTag = "temp";
    public AppcloudActivity activity;
    
    /**
     * With this constructor (the framework's, when it makes the fragment again) activity is set in
     * onAttach.
     */
    public SearchFragment(){}

    public SearchFragment(AppcloudActivity activity){
    	this.activity = activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The container and its page are built and loaded only once. Later calls return the same
    	// container with the same page.
    	if(pageContainer == null){
    		pageView = new BrowserView(activity);
			pageContainer = new SectionLayout(activity);
        	// The bundle from getArguments() must hold "search_arg".
        	searchUrl = getArguments().getString("search_arg");
        	pageView.loadUrl(searchUrl);
        	Log.i(logTag,"load url ="+searchUrl);
    		
        	// The page becomes the activity's layoutController here if visibility was already
        	// reported before the first view creation, else in setUserVisibleHint.
        	if(userVisible){
        		activity.layoutController = pageView;
        	}
			pageContainer.addView(pageView);
    	}
    	// A reused container may still be attached to its old parent. Returning it without
    	// removing it first would make the framework throw IllegalStateException when it is added
    	// again.
    	ViewGroup parent = (ViewGroup)pageContainer.getParent();
    	if(parent != null){
    		parent.removeView(pageContainer);
    	}
    	
        return pageContainer;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AppcloudActivity) activity;
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
    
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	// The flag is only ever set to true and is never cleared.
    	if(isVisibleToUser){
			userVisible = true;
			if(pageView != null){
				activity.layoutController = pageView;
			}
    	}
    }
}
