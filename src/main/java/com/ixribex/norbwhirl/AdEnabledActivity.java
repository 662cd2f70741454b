/*
 * Base activity that forwards its lifecycle to NorbWhirlAdLoader under a per-instance id when ads
 * are enabled. Subclasses call the two-argument onCreate with true, then InitAds, which registers
 * with the loader and, unless manual showing is chosen, loads an ad at once. showAd loads later
 * with the stored URL.
 */
package com.ixribex.norbwhirl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class AdEnabledActivity extends Activity
{
    private boolean isAdEnabled;
    private boolean isInitialized = false;

    private String mAdsPrioUrl;

    private int mId;

    /**
     * Shared by all instances: the first ad-enabled activity gets id 1, the next 2, and so on.
     */
    private static int STATIC_ID_COUNTER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	isAdEnabled = false;
    }
    
    /**
     * Ids are assigned only when aIsAdEnabled is true, so disabled instances keep mId at 0.
     */
    protected void onCreate(Bundle savedInstanceState, boolean aIsAdEnabled) {
        super.onCreate(savedInstanceState);
        isAdEnabled = aIsAdEnabled;
        if(isAdEnabled) {
            mId = STATIC_ID_COUNTER;
            STATIC_ID_COUNTER++;
        }
    }

    protected final void InitAds(LinearLayout adView, int rowNum,
                                 String adsPrioUrl, IdsForTheAds ids,
                                 boolean isDebugMode, boolean isManualShowingOfAds) {
        InitAds(adView, rowNum, adsPrioUrl, ids, isDebugMode, isManualShowingOfAds, null);
    }

    protected final void InitAds(LinearLayout adView, int rowNum,
                                 String adsPrioUrl, IdsForTheAds ids,
                                 boolean isDebugMode, boolean isManualShowingOfAds,
                                 ArrayList<ArrayList<Integer>> defPrio) {

        // Kept so showAd can reuse it later.
        mAdsPrioUrl = adsPrioUrl;
        NorbWhirlAdLoader.onCreate(mId, this, ids, defPrio, isDebugMode);

        // With manual showing, adView may be null and nothing loads until showAd is called.
        if(!isManualShowingOfAds) {
            if(adView == null)
                throw new RuntimeException("AdView can be null only if isManualShowingOfAds is true.");
            NorbWhirlAdLoader.loadAdd(adView, this, rowNum, this, adsPrioUrl);
        }
        // Checked in onStart.
        isInitialized = true;
    }

    protected final void showAd(LinearLayout adView, int rowNum) {
        NorbWhirlAdLoader.loadAdd(adView, this, rowNum, this, mAdsPrioUrl);
    }

    /**
     * Lets other classes in the package trigger these callbacks, which also forward to the loader.
     */
    void invokeOnPause() {
        onPause();
    }

    void invokeOnResume() {
        onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(isAdEnabled) {
            // An enabled activity that never ran InitAds fails here.
            if(!isInitialized)
                throw new RuntimeException("You must call InitAds() in onCreate()");
            NorbWhirlAdLoader.onStart(mId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isAdEnabled)
            NorbWhirlAdLoader.onResume(mId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isAdEnabled)
            NorbWhirlAdLoader.onPause(mId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(isAdEnabled)
            NorbWhirlAdLoader.onStop(mId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isAdEnabled)
            NorbWhirlAdLoader.onDestroy(mId);
    }
}
