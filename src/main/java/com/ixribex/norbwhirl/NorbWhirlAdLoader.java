/*
 * Chooses and shows one banner ad per row of a screen, using a per-row list of network IDs that is
 * fetched once as JSON in the background, with a fallback table if the fetch or parse fails. A
 * host activity must call onCreate before loadAdd, or loadAdd throws. loadAdd stores the layout,
 * context, row and activity in static fields and runs the selection. Each network's view is built
 * the first time it is needed and reused for every row until onDestroy from the creating activity
 * clears it. The lifecycle methods take an activity id, so only the active or creating activity
 * pauses, stops or tears down the shared views.
 */
package com.ixribex.norbwhirl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adfonic.android.AdfonicAdListener;
import com.adfonic.android.AdfonicAdView;
import com.adwhirl.AdWhirlLayout;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;
import com.mopub.mobileads.MoPubView;

import de.madvertise.android.sdk.MadvertiseTracker;
import de.madvertise.android.sdk.MadvertiseView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one banner per row in adLayout, trying networks in the order given by
 * adsPriority.get(rowNum). All state is static. The single instance exists only to receive the
 * networks' callbacks, and each callback updates an availability flag and reruns viewAdd on the UI
 * thread.
 */
public class NorbWhirlAdLoader implements MadvertiseView.MadvertiseViewCallbackListener, BannerListener, MobclixAdViewListener, AdListener, MoPubView.OnAdLoadedListener, MoPubView.OnAdFailedListener, AdfonicAdListener, AdWhirlLayout.AdWhirlInterface {

	/**
	 * These IDs are matched against the entries of the priority rows. showFirstAvailableAd has no branch for
	 * 3, 5, 6, 8 or 13, so those entries are passed over.
	 */
	public static final int ADD_ID_ADMOB = 1;
	public static final int ADD_ID_MOBCLIX = 2;
	public static final int ADD_ID_GREEYSTRIPE = 3;
	public static final int ADD_ID_MOBFOX = 4;
	public static final int ADD_ID_BUZZCITY = 5;
	public static final int ADD_ID_JUMPTAP = 6;
	public static final int ADD_ID_MADAD = 7;
	public static final int ADD_ID_MMAD = 8;
	public static final int ADD_ID_MOPUB = 9;
	public static final int ADD_ID_ADFONIC = 12;
	public static final int ADD_ID_ADWHIRL = 13;

	/**
	 * Each network has a single shared view held here, used by every row and activity, so
	 * showFirstAvailableAd must detach it from any previous parent before adding it to the current
	 * row.
	 */
	public static AdView adMobAdView;
	/**
	 * Index into adsPriority set by the latest loadAdd; there is one value for all rows, so the
	 * most recent caller decides which row's list every later rerun uses.
	 */
	static int rowNum;
	public static AdfonicAdView adfonicAdView;
	public static MoPubView moPubAdView;
	public static MobclixAdView mobClixAdView;
	public static MadvertiseView madAdView;
	public static MobFoxView mobFoxAdView;
	public static MadvertiseTracker madvertiseTracker;
	public static AdWhirlLayout adwhirlView;

	/**
	 * Id of the activity whose onCreate took effect; only onDestroy with this id tears down the
	 * shared views.
	 */
	static int creatorActId;
	static LinearLayout adLayout;

	static IdsForTheAds ids;

	static ArrayList<ArrayList<Integer>> defaultPrio;

	static Context context;

	static AdEnabledActivity act;

	/**
	 * Set when a network's view is built and cleared only by onDestroy, so each view is
	 * constructed at most once between teardowns.
	 */
	public static boolean isAdMobCreated = false;
	public static boolean isMobClixCreated = false;
	public static boolean isMobFoxCreated = false;
	public static boolean isMadAdCreated = false;
	public static boolean isMoPubCreated = false;
	public static boolean isAdfonicCreated = false;
	public static boolean isAdwhirlCreated = false;
	
	static NorbWhirlAdLoader norbWhirl;

	/**
	 * Updated by the network callbacks. Most networks are also marked available at creation, so
	 * their view is shown before any callback arrives. MobClix is the exception and waits for
	 * onSuccessfulLoad.
	 */
	public static boolean isAdMobAdAvailable = false;
	public static boolean isMoPubAdAvailable = false;
	public static boolean isMobClixAdAvailable = false;
	public static boolean isMobFoxAdAvailable = true;
	public static boolean isMadAdAvailable = false;
	public static boolean isAdfonicAvailable = false;
	public static boolean isAdwhirlAvailable = false;

	/**
	 * One list of network IDs per row, in the order they are tried, indexed by rowNum. A rowNum
	 * outside its size makes showFirstAvailableAd throw, and viewAdd catches and prints the
	 * exception.
	 */
	public static ArrayList<ArrayList<Integer>> adsPriority = new ArrayList<ArrayList<Integer>>();
	/**
	 * Number of rows read from the JSON; replaced by its "rownumber" value, or reset to 4 by the
	 * built-in fallback.
	 */
	public static int adsRowsCount = 4;
	/**
	 * Non-null once the fetch has started and never reset, so the priority table is fetched once
	 * per process.
	 */
	static AdsPrioParseTask adsPrioTask;
	static String adsPrioURL;
	static boolean isAdsPrioLoaded = false;

	static boolean isDebugMode = false;
	static boolean isInitialized = false;
	/**
	 * Id of the activity most recently resumed; onPause and onStop act only when called with this
	 * id.
	 */
	static int activeActId;
	
	/**
	 * Each call overwrites the shared layout, context, row and activity. url is only read when the
	 * priority task runs, so calls after the first fetch has started do not change the table.
	 */
	static void loadAdd(LinearLayout ll, Context context, int rowNum, AdEnabledActivity act, String url){
		
		if(!isInitialized)
			throw new RuntimeException("You need to first call the static method NorbWhirlAdLoader.onCreate");
		
		adLayout = ll;
		NorbWhirlAdLoader.context = context;
		NorbWhirlAdLoader.rowNum = rowNum;
		NorbWhirlAdLoader.act = act;
		// The instance is created lazily and registered as the listener on every network view.
		if(norbWhirl == null)
			norbWhirl = new NorbWhirlAdLoader();
		adsPrioURL = url;
		viewAdd();
		
	}
	
	
	
	/**
	 * Passes a null default table, so a failed fetch falls back to the built-in four-row table.
	 */
	static void onCreate(int actId, AdEnabledActivity act, IdsForTheAds ids, boolean debugMode){
		
		onCreate(actId, act, ids, null, debugMode);
		
	}
	
	static void onCreate(int actId, AdEnabledActivity act, IdsForTheAds ids, ArrayList<ArrayList<Integer>> defPrio, boolean debugMode){
		
		// Only the first successful call takes effect; calls from later activities are ignored and
		// creatorActId stays the first activity's id.
		if(!isInitialized){
			
			creatorActId = actId;
			isDebugMode = debugMode;
			NorbWhirlAdLoader.ids = ids;
			defaultPrio = defPrio;
			// If the tracker throws, isInitialized stays false, loadAdd keeps throwing, and the
			// next onCreate call tries again.
			try{
				madvertiseTracker = MadvertiseTracker.getInstance(act);
				madvertiseTracker.reportLaunch();
				isInitialized = true;
			}
			catch(Exception e){}
		}
		
	}
	
	static void onStart(int id){

	}

	static void onResume(int actId) {
		// activeActId is assigned last, so an exception from either resume step leaves the
		// previous active id in place.
		try {
			if(isMobFoxCreated)
				mobFoxAdView.resume();
			if(isMobClixCreated && norbWhirl !=null)
				mobClixAdView.addMobclixAdViewListener(norbWhirl);
			activeActId = actId;
		}catch(Exception e) {}
	}

	static void onPause(int actId) {

		if(actId == activeActId){
			try {
				if(isMobFoxCreated)
					mobFoxAdView.pause();
			}catch(Exception e) {}
		}
	}
		
	static void onStop(int actId){
		if(actId == activeActId){
			try {
				// Before a successful onCreate the tracker is null; the resulting exception is
				// swallowed.
				madvertiseTracker.reportInactive();
			}catch(Exception e) {}
		}
		
	}

	/**
	 * Only the activity that called onCreate tears down the views. Clearing the created flags
	 * makes the next showFirstAvailableAd build fresh views. Availability flags are left as they are. Any
	 * exception inside the try skips every reset after it.
	 */
	static void onDestroy(int actId) {

		if(actId == creatorActId){
			try {
				if (moPubAdView != null)
					moPubAdView.destroy();
				if (mobClixAdView != null)
					mobClixAdView.pause();
				if (adMobAdView != null)
					adMobAdView.destroy();

				isMadAdCreated = false;
				isMobClixCreated = false;
				isMobFoxCreated = false;
				isMoPubCreated = false;
				isAdMobCreated = false;
				isAdfonicCreated= false;
				isAdwhirlCreated = false;

				adwhirlView = null;
				adfonicAdView = null;
				moPubAdView = null;
				mobClixAdView = null;
				adMobAdView = null;
				madAdView = null;
				mobFoxAdView = null;
				// With act cleared, viewAddOnUiThread stops scheduling reruns, so network
				// callbacks that arrive after teardown are dropped.
				act = null;
				context = null;
				adLayout = null;
				madvertiseTracker.reportStop();

			}catch(Exception e) {}
		}
	}
	

	//Banner prio methods

	public static ArrayList<ArrayList<Integer>> getDefaultPriority(int priosPerRow, Integer... prios){

		// Splits prios into rows of priosPerRow entries, and the last row may be shorter. Example:
		// priosPerRow 3 with 12,2,1,12,1 gives [[12,2,1],[12,1]]. No prios gives an empty list.
		ArrayList<ArrayList<Integer>> newPrios = new ArrayList<ArrayList<Integer>>();
		ArrayList<Integer> priosRow = new ArrayList<Integer>();
		int currPrio = 0;

		for(int prio : prios){
			// A full row is stored only when the next value arrives, so a count that divides
			// evenly leaves no empty trailing row; the leftover row is added after the loop.
			if(currPrio == priosPerRow){
				newPrios.add(priosRow);
				priosRow = new ArrayList<Integer>();
				currPrio = 0;
			}

			priosRow.add(prio);
			currPrio++;
		}

		if(!priosRow.isEmpty())
			newPrios.add(priosRow);

		return newPrios;
	}

	
	
	
	

	/**
	 * Network callbacks may arrive off the UI thread, so the rerun is posted to the activity. When
	 * act is null, before loadAdd or after onDestroy, the rerun is skipped.
	 */
	private static void viewAddOnUiThread() {
		if(act != null){
			act.runOnUiThread(new Runnable() {
					public void run() {
						viewAdd();
					}
				});
		}
	}
	
	/**
	 * Any exception, such as a null adLayout or a row index past adsPriority, is printed and
	 * leaves the layout as it was.
	 */
	private static void viewAdd(){
		try{
		showFirstAvailableAd();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/******************************************************************************
	 * NOT THE BEST PRACTICE - SHOULD BE HIDDEN AND CALLED FROM STATIC CLASS
	 * 
	 * THE BALL STARTS ROLLING HERE - ADS CHAINING AND INITIAL CALL OF THE CREATION LOGIC
	 * 
	 ***************************************************************************
	 ******/
	private static void showFirstAvailableAd() {

		// A view can have only one parent, and the views are shared across rows. Clearing the old
		// parent pulls the view out of whichever row showed it, and also removes that parent's
		// other children.
		if (adMobAdView != null) {
			LinearLayout parent = (LinearLayout) adMobAdView.getParent();
			if (parent != null)
				parent.removeAllViews();
		}

		if (mobClixAdView != null) {
			LinearLayout parent = (LinearLayout) mobClixAdView.getParent();
			if (parent != null)
				parent.removeAllViews();
		}
		
		if (mobFoxAdView != null) {
			LinearLayout parent = (LinearLayout) mobFoxAdView.getParent();
			if (parent != null)
				parent.removeAllViews();
		}

		if (madAdView != null) {
			LinearLayout parent = (LinearLayout) madAdView.getParent();
			if (parent != null)
				parent.removeAllViews();
		}

		if (moPubAdView != null) {
			LinearLayout parent = (LinearLayout) moPubAdView.getParent();
			if (parent != null)
				parent.removeAllViews();
		}

		if (adfonicAdView != null) {
			LinearLayout parent = (LinearLayout) adfonicAdView.getParent();
			if (parent != null)
				parent.removeAllViews();
		}

		adLayout.removeAllViews();

		// The very first call starts the fetch and hides the row. onPostExecute reruns the
		// selection once the table is ready.
		if (adsPrioTask == null) {
			adsPrioTask = new AdsPrioParseTask();
			adsPrioTask.execute();
			adLayout.setVisibility(View.GONE);
			adLayout.invalidate();
		} else {

			// Calls made while the fetch is still running only keep the row hidden and post no
			// retry; they rely on onPostExecute.
			if (!isAdsPrioLoaded) {
				adLayout.setVisibility(View.GONE);
				adLayout.invalidate();

			} 
			else {
				//Creating prios
				
				boolean isAdAvailable = false;
				ArrayList<Integer> prios = adsPriority.get(rowNum);

				// The first ID in row order whose view is available wins, and break stops the
				// search; unknown IDs fall through. Example with row [12,2,1], Adfonic unavailable
				// and MobClix not yet loaded: 12 is skipped, 2 builds the MobClix view without
				// showing it, and 1 builds the AdMob view and shows it.
				for (int i = 0; i < prios.size(); i++) {
					
					if (prios.get(i) == ADD_ID_ADMOB) {
						if (!isAdMobCreated) {
							
							// This view is built on the activity, while the other networks use the
							// stored context or the layout's context.
							adMobAdView = new AdView(act, AdSize.BANNER, ids.ADMOB_ID);
							// Register an AdListener with the ad view.
							adMobAdView.setAdListener(norbWhirl);
							// Initiate a generic request.
							AdRequest adRequest = new AdRequest();
							adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
							adRequest
									.addTestDevice("CF950D73EE7D05BD640A5CF2A971D4F6");
							// Load the ad. Hooray!
							adMobAdView.loadAd(adRequest);

							isAdMobCreated = true;
							// Marked available at once, so the view shows before onReceiveAd.
							// onFailedToReceiveAd clears the flag, and the rerun moves on to the
							// next ID.
							isAdMobAdAvailable = true;
						}

						if (isAdMobAdAvailable) {
							adLayout.addView(adMobAdView);
							isAdAvailable = true;
							break;
						}
					}
					
					else if (prios.get(i) == ADD_ID_MOBCLIX) {

						// Built and listening, but not marked available here, so the row shows
						// nothing from MobClix until onSuccessfulLoad sets the flag.
						if (!isMobClixCreated) {
							mobClixAdView = new MobclixMMABannerXLAdView(
									adLayout.getContext());
							mobClixAdView.addMobclixAdViewListener(norbWhirl);

							if (isDebugMode)
								mobClixAdView.setTestMode(true);
							else
								mobClixAdView.setTestMode(false);
							mobClixAdView.setRefreshTime(900000); // 15 Minutes
							isMobClixCreated = true;

						}

						if (isMobClixAdAvailable) {
							adLayout.forceLayout();
							adLayout.addView(mobClixAdView);
							isAdAvailable = true;
							break;
						}
					}
					
					else if (prios.get(i) == ADD_ID_MOBFOX) {

						if (!isMobFoxCreated) {
							
							if (isDebugMode)
								mobFoxAdView = new MobFoxView(context, ids.MOBFOX_ID, Mode.TEST, false, false);
							else
								mobFoxAdView = new MobFoxView(context, ids.MOBFOX_ID, Mode.LIVE, false, false);
							 mobFoxAdView.setInternalBrowser(true);

						    // Converts 50 dp to pixels for the banner height; on a display with
						    // density 2.0, h is 100.
						    int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  50 , context.getResources().getDisplayMetrics());
							mobFoxAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, h));

							mobFoxAdView.setBannerListener(norbWhirl);

							isMobFoxCreated = true;
							isMobFoxAdAvailable = true;

						}

						if (isMobFoxAdAvailable) {
							adLayout.addView(mobFoxAdView);
							isAdAvailable = true;
							break;
						}
					}
					
					else if (prios.get(i) == ADD_ID_MOPUB) {

						if (!isMoPubCreated) {

							// The load starts immediately, and OnAdLoaded or OnAdFailed later sets
							// the availability flag and reruns the selection.
							moPubAdView = new MoPubView(context);
							moPubAdView.setAdUnitId(ids.MOPUB_ID);
							moPubAdView.setOnAdFailedListener(norbWhirl);
							moPubAdView.setOnAdLoadedListener(norbWhirl);
							moPubAdView.loadAd();

							isMoPubCreated = true;
							isMoPubAdAvailable = true;
						}

						if (isMoPubAdAvailable) {
							adLayout.addView(moPubAdView);
							isAdAvailable = true;
							break;
						}
					}
					
					else if (prios.get(i) == ADD_ID_MADAD) {

						if (!isMadAdCreated) {
							// Inflated with no parent, so the view's layout comes from the
							// madadview resource and adLayout supplies the parent when it is
							// added.
							madAdView= (MadvertiseView) (((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.madadview, null));

							madAdView.setMadvertiseViewCallbackListener(norbWhirl);
							isMadAdCreated = true;
							isMadAdAvailable = true;
						}

						if (isMadAdAvailable) {
							adLayout.addView(madAdView);
							isAdAvailable = true;
							break;
						}
					} 
					
					else if (prios.get(i) == ADD_ID_ADFONIC) {
						if (!isAdfonicCreated) {
							// AdfonicAdView takes its settings as a map of string keys to string
							// values.
							HashMap<String, String> mapAdfonicValues = new HashMap<String, String>();
							mapAdfonicValues.put("adfonic_adslot_id",
									ids.ADFONIC_ID);
							mapAdfonicValues.put("show_progress_dialog",
									"false");
							mapAdfonicValues.put("progress_title",
									"Please wait");
							mapAdfonicValues.put("progress_text", "Loading...");
							mapAdfonicValues.put("loading_text", "Loading...");
							mapAdfonicValues
									.put("background_colour", "#000000");
							mapAdfonicValues.put("text_colour", "#FFFFFF");
							mapAdfonicValues.put("ad_text", "Ad: ");
							mapAdfonicValues.put("test_mode", "true");
							mapAdfonicValues.put("refresh_ad", "false");
							mapAdfonicValues.put("refresh_time", "20000");
							mapAdfonicValues.put("ad_width", "300");
							mapAdfonicValues.put("ad_height", "50");
							mapAdfonicValues.put("language", "en");

							adfonicAdView = new AdfonicAdView(context,
									mapAdfonicValues);
							adfonicAdView.setAdfonicAdListener(norbWhirl);
							isAdfonicCreated = true;
							isAdfonicAvailable =true;
							
						}

						if (isAdfonicAvailable) {
							adLayout.addView(adfonicAdView);
							isAdAvailable = true;
							break;
						}
					}
				}
				
				// When no listed network is available, the row is hidden and the selection reruns
				// every 1000 ms until one is. After onDestroy adLayout is null, so the rerun
				// throws inside viewAdd, which catches it, and no further retry is posted.
				if(! isAdAvailable){
					adLayout.setVisibility(View.GONE);
					adLayout.postDelayed(new Runnable() {
						public void run() {
							viewAdd();
						}
					}, 1000);
				}
				else{
					adLayout.setVisibility(View.VISIBLE);
				}

				adLayout.invalidate();
			}

		}

	}
	

	




	/******************************************************************************
	 * 
	 * DEALING WITH ADS CALLBACKS METHODS
	 * 
	 ***************************************************************************
	 ******/

	public void OnAdFailed(MoPubView m) {
		// MoPub load result: the flag decides whether the next rerun shows moPubAdView or moves to
		// the next ID in the row.
		isMoPubAdAvailable = false;
		Log.w("ADTEST", "MOPUB FAILED");

		viewAddOnUiThread();
	}

	public void OnAdLoaded(MoPubView m) {
		isMoPubAdAvailable = true;
		Log.w("ADTEST", "MOPUB LOADED");

		viewAddOnUiThread();
	}

	@Override
	public void onDismissScreen(Ad arg0) {

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		// A failed AdMob load clears the flag, so the rerun skips adMobAdView and tries the next
		// ID.
		isAdMobAdAvailable = false;
		viewAddOnUiThread();
	}

	@Override
	public void onLeaveApplication(Ad arg0) {

	}

	@Override
	public void onPresentScreen(Ad arg0) {

	}

	@Override
	public void onReceiveAd(Ad arg0) {
		isAdMobAdAvailable = true;
		viewAddOnUiThread();
	}

	@Override
	public void onLoaded(boolean succeed, MadvertiseView madView) {

		// Both outcomes rerun the selection; only the flag differs.
		if (succeed) {
			isMadAdAvailable = true;
			viewAddOnUiThread();
		} else {
			isMadAdAvailable = false;
			viewAddOnUiThread();
		}
	}

	@Override
	public void onError(Exception arg0) {
		isMadAdAvailable = false;
		viewAddOnUiThread();
	}

	@Override
	public void onIllegalHttpStatusCode(int statusCode, String message) {
		Log.e("MAD", statusCode + "   Message: " + message);
		isMadAdAvailable = false;
		viewAddOnUiThread();
	}

	@Override
	public void onAdClicked() {

	}

	@Override
	public void onApplicationPause() {
		act.invokeOnPause();

	}

	@Override
	public void onApplicationResume() {
		act.onResume();
	}

	@Override
	public String keywords() {
		// No keywords are supplied to Mobclix.
		return null;
	}

	@Override
	public void onAdClick(MobclixAdView arg0) {

	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView arg0, String arg1) {

	}

	@Override
	public void onFailedLoad(MobclixAdView arg0, int arg1) {
		// A failed Mobclix load clears the flag, so the rerun moves to the next ID in the row.
		isMobClixAdAvailable = false;
		viewAddOnUiThread();
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView arg0, int arg1) {
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView arg0) {
		isMobClixAdAvailable = true;
		viewAddOnUiThread();
	}

	@Override
	public String query() {
		return null;
	}

	@Override
	public void adClicked() {

	}

	@Override
	public void bannerLoadFailed(RequestException arg0) {
		// MobFox load failure or no ad both clear the flag and rerun, letting the next ID in the
		// row take over.
		isMobFoxAdAvailable = false;
		viewAddOnUiThread();
	}

	@Override
	public void bannerLoadSucceeded() {
		isMobFoxAdAvailable = true;
		viewAddOnUiThread();
	}

	@Override
	public void noAdFound() {
		isMobFoxAdAvailable = false;
		viewAddOnUiThread();
	}

	/**
	 * Loading ads parsing priority - AsyncTask
	 */
	static class AdsPrioParseTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			parseAdsPriority();
			// The flag is set only after parseAdsPriority has filled adsPriority, including the
			// fallback, so showFirstAvailableAd never reads a half-built table. onPostExecute then reruns
			// viewAdd on the UI thread.
			isAdsPrioLoaded = true;
			return null;
		}

		/**
		 * Sends a POST with an empty form body, using 4000 ms connect and read timeouts, and makes
		 * up to two attempts. It returns the body with its line breaks removed, or "" if both
		 * attempts fail. The client is shut down on both paths.
		 */
		public static String getStringFromServerNonZip(String site) {
			InputStream is;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			StringBuilder content = new StringBuilder();

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
			HttpConnectionParams.setSoTimeout(httpParameters, 4000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			for (int i = 0; i < 2; i++) {
				// The buffer is emptied before each attempt, so a partial body from a failed
				// attempt is not carried into the retry.
				content.setLength(0);
				try {
					HttpPost httppost = new HttpPost(site);

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					is = entity.getContent();
					// convert response to string
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));

					String line = null;
					while ((line = reader.readLine()) != null) {
						content.append(line);
					}
					reader.close();

					System.out.println(content.toString());

					httpclient.getConnectionManager().shutdown();
					return content.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			httpclient.getConnectionManager().shutdown();
			return "";
		}

		private void parseAdsPriority() {

			try {
				// A fetch that fails returns "", which the JSONArray constructor rejects, so the
				// fallback below runs.
				String stringText = getStringFromServerNonZip(adsPrioURL);

				// Expected shape: an array whose element 1 holds "rownumber" and
				// "rows":[{"1":[{"1":id, ... ,"9":id}], "2":[...], ...}], one key per row.
				JSONArray json = new JSONArray(stringText);
				JSONObject prios = json.getJSONObject(1);

				// Any missing key or wrong type anywhere in this block ends the parse and selects
				// the fallback.
				adsRowsCount = prios.getInt("rownumber");

				int i = 1;
				while (i <= adsRowsCount) {

					ArrayList<Integer> list = new ArrayList<Integer>();
					// JSON row keys start at "1", and row i is stored at index i-1, so rowNum 0
					// reads key "1".
					JSONObject currentRow = prios.getJSONArray("rows")
							.getJSONObject(0).getJSONArray("" + i)
							.getJSONObject(0);

					// Only slots "1" to "9" are read. A missing slot is skipped, so gaps close up
					// while order is kept; for example, {"1":12,"3":2} gives [12,2].
					for (int j = 1; j <= 9; j++) {

						try {
							list.add(currentRow.getInt("" + j));
						} catch (JSONException e) {
						}

					}

					try {
						currentRow.getJSONObject("10");
					} catch (Exception e) {
					}
					adsPriority.add(list);

					i++;
				}

			} catch (Exception e) {

				if (defaultPrio != null) {
					// The caller's table from onCreate replaces adsPriority as is, and any rows
					// parsed before the failure are discarded.
					adsPriority = defaultPrio;
				} else {// default prio
					ArrayList<Integer> list1 = new ArrayList<Integer>();
					list1.add(NorbWhirlAdLoader.ADD_ID_ADFONIC);
					list1.add(NorbWhirlAdLoader.ADD_ID_MOBCLIX);
					list1.add(NorbWhirlAdLoader.ADD_ID_ADMOB);
					
					ArrayList<Integer> list2 = new ArrayList<Integer>();
					list2.add(NorbWhirlAdLoader.ADD_ID_ADFONIC);
					list2.add(NorbWhirlAdLoader.ADD_ID_ADMOB);
					list2.add(NorbWhirlAdLoader.ADD_ID_MOBCLIX);

					ArrayList<Integer> list3 = new ArrayList<Integer>();
					list3.add(NorbWhirlAdLoader.ADD_ID_ADFONIC);
					list3.add(NorbWhirlAdLoader.ADD_ID_MOBCLIX);
					list3.add(NorbWhirlAdLoader.ADD_ID_MOBFOX);

					ArrayList<Integer> list4 = new ArrayList<Integer>();
					list4.add(NorbWhirlAdLoader.ADD_ID_MOBFOX);
					list4.add(NorbWhirlAdLoader.ADD_ID_MOBCLIX);
					list4.add(NorbWhirlAdLoader.ADD_ID_ADMOB);

					// Clearing first drops any rows added before the parse failed, so the fallback
					// always has exactly these four rows.
					adsRowsCount = 4;
					adsPriority.clear();
					adsPriority.add(list1);
					adsPriority.add(list2);
					adsPriority.add(list3);
					adsPriority.add(list4);

				}
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			viewAddOnUiThread();
		}

	}



	@Override
	public void AdfonicAdFailed() {
		// Adfonic callbacks clear the flag and rerun, so the selection moves past Adfonic in the
		// row.
		isAdfonicAvailable = false;
		viewAddOnUiThread();
	}

	@Override
	public void AdfonicAdReturned() {
		isAdfonicAvailable = false;
		viewAddOnUiThread();
	}

	@Override
	public void adWhirlGeneric() {
		
	}


}
