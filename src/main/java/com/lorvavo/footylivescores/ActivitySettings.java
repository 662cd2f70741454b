/*
 * Builds the settings screen from an XML layout chosen by the app's locale index, fills each
 * preference from the private "PREFERENCES" file (polling uses a second file), and adds listeners
 * that write each new choice back. Some listeners also update static fields on
 * ApplicationFootballLiveScores so running code sees the change without rereading the file. A
 * league order change stores the choice and runs ChangeLeagueOrderTask, which blocks the screen
 * with a progress dialog while league priorities are reloaded and days re-sorted in the
 * background. Leaving a custom order asks for confirmation first.
 */
package com.lorvavo.footylivescores;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.RingtonePreference;

import java.util.Calendar;
import java.util.TimeZone;

public class ActivitySettings extends ActivityAutoExitPreference
{

	/**
	 * These values are both the ints stored under LEAGUE_ORDER and the list indexes passed to
	 * setValueIndex, so the LEAGUE_ORDER list entries must stay in this order.
	 */
	public final static int LEAGUE_ORDER_ALPHABETICAL = 0;
	public final static int LEAGUE_ORDER_MOST_POPULAR = 1;
	public final static int LEAGUE_ORDER_CUSTOM = 2;
	/**
	 * Each key is both a preference key looked up with findPreference in the settings layouts and
	 * a key in the SharedPreferences files.
	 */
	public final static String LEAGUE_ORDER = "LEAGUE_ORDER";
	public final static String DEFAULT_EVENTS = "DEFAULT_EVENTS";
	public final static String RINGTONE_DEFAULT = "NOTIFICATION_RINGTONE";
	public final static String RINGTONE_END_MATCH = "NOTIFICATION_END_MATCH";
	public final static String REFRESH_PERIOD = "REFRESH_PERIOD";
	public final static String LANGUAGE = "LANGUAGE";
	public final static String POLLING_INTERVAL = "POLLING";
	public final static String CHECKBOX_SOUND = "CHECKBOX_SOUND";
	public final static String CHECKBOX_PUSH = "CHECKBOX_PUISH";
	public final static String CHECKBOX_VIBRATION = "CHECKBOX_VIBRATION";
	public final static String TIME_ZONE = "TIME_ZONE";
	public final static String EMAIL_FOR_REGISTER = "scores@mail.example";
	ProgressDialog aDialog;
	/**
	 * Set in onCreate before any title or localized-string lookup, and used by every listener
	 * below.
	 */
	ApplicationFootballLiveScores scoresme;
	/**
	 * Kept in a field so the dialog opened from the DEFAULT_EVENTS click stays reachable after the
	 * listener returns.
	 */
	EventsAlertDialog eventsAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come first, because the title bar and every getLocaledString call below go through
		// this object.
		scoresme = (ApplicationFootballLiveScores) getApplication();
		ApplicationFootballLiveScores.updateTitleBar(this, scoresme.isNetworkAvaliable(), scoresme.getLocaledString("Settings"));

		final SharedPreferences filePreferences = this.getSharedPreferences("PREFERENCES",
        Context.MODE_PRIVATE);

		// The locale index picks one of six layouts, and each layout must declare every key looked
		// up below. An index outside 0–5 adds no preferences at all.
		switch (scoresme.getCurrLocale())
		{
		case 0:
			addPreferencesFromResource(R.xml.engsettings_layout);
			break;
		case 1:
			addPreferencesFromResource(R.xml.gersettings_layout);
			break;
		case 2:
			addPreferencesFromResource(R.xml.fresettings_layout);
			break;
		case 5:
			addPreferencesFromResource(R.xml.porsettings_layout);
			break;
		case 3:
			addPreferencesFromResource(R.xml.espsettings_layout);
			break;
		case 4:
			addPreferencesFromResource(R.xml.itasettings_layout);
		}

		Preference defEvents = findPreference(ActivitySettings.DEFAULT_EVENTS);
		defEvents.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				eventsAlertDialog = new EventsAlertDialog(ActivitySettings.this, -1L);
				eventsAlertDialog.show();

				// Returning true marks the click as handled.
				return true;
			}
		});

		ListPreference refPeriod = (ListPreference) findPreference(REFRESH_PERIOD);
		refPeriod.setNegativeButtonText(scoresme.getLocaledString("Cancel"));
		// The stored refresh period is in milliseconds, with 60000 used when nothing is stored.
		refPeriod.setDefaultValue(filePreferences.getInt(REFRESH_PERIOD, 60000));
        refPeriod.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                SharedPreferences.Editor editor = filePreferences.edit();

                // The entry value is parsed as a choice index from 0 to 4. For example, "3" stores
                // 1000 * 60 * 5 = 300000 ms in the file and in the static refreshPeriod. A value
                // outside 0–4 writes nothing, and a non-numeric one throws NumberFormatException.
                Integer ref = Integer.parseInt(newValue.toString());
                switch(ref)
                {
                case 0:
                    editor.putInt(REFRESH_PERIOD, 1000 * 15);
                    ApplicationFootballLiveScores.refreshPeriod = 1000 * 15;
                    break;
                case 1:
                    editor.putInt(REFRESH_PERIOD, 1000 * 30);
                    ApplicationFootballLiveScores.refreshPeriod = 1000 * 30;
                    break;
                case 2:
                    editor.putInt(REFRESH_PERIOD, 1000 * 60);
                    ApplicationFootballLiveScores.refreshPeriod = 1000 * 60;
                    break;
                case 3:
                    editor.putInt(REFRESH_PERIOD, 1000 * 60 * 5);
                    ApplicationFootballLiveScores.refreshPeriod = 1000 * 60 * 5;
                    break;
                case 4:
                    editor.putInt(REFRESH_PERIOD, 1000 * 60 * 15);
                    ApplicationFootballLiveScores.refreshPeriod = 1000 * 60 * 15;
                    break;
                }

                editor.commit();

                return true;
            }
        });

		ListPreference leagueOrd = (ListPreference) findPreference(LEAGUE_ORDER);

		// The stored order is used directly as the list index, with MOST_POPULAR (1) when nothing
		// is stored.
		leagueOrd.setValueIndex(filePreferences.getInt(LEAGUE_ORDER, ActivitySettings.LEAGUE_ORDER_MOST_POPULAR));
		leagueOrd.setNegativeButtonText(scoresme.getLocaledString("Cancel"));
		leagueOrd.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Integer val = Integer.parseInt(newValue.toString());
				int currOrd;

				// The fallback 3 matches no order constant, so when nothing is stored the
				// confirmation dialog is never shown.
				currOrd = filePreferences.getInt(LEAGUE_ORDER, 3);
				switch (val)
				{
					case LEAGUE_ORDER_ALPHABETICAL:
					// Only a move away from the custom order is confirmed; the write and the
					// reload wait for Yes.
					if (currOrd == LEAGUE_ORDER_CUSTOM)
					{
						AlertDialog alertDialog = new AlertDialog.Builder(ActivitySettings.this).create();
						alertDialog.setTitle(scoresme.getLocaledString("changeOrdTitle"));
						alertDialog.setMessage(scoresme.getLocaledString("changeOrdText"));

						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, scoresme.getLocaledString("Yes"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								SharedPreferences.Editor editor = filePreferences.edit();
								// Yes repeats the direct path's steps and also moves the list
								// selection itself.
								editor.putInt(LEAGUE_ORDER, LEAGUE_ORDER_ALPHABETICAL);
								editor.commit();
								((ListPreference) preference).setValueIndex(LEAGUE_ORDER_ALPHABETICAL);
								ChangeLeagueOrderTask chngOrder = new ChangeLeagueOrderTask();
								chngOrder.which = LEAGUE_ORDER_ALPHABETICAL;
								chngOrder.execute();
							}
						});
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, scoresme.getLocaledString("No"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								return; // No needs to change order
							}
						});

						// show() returns at once, so this listener finishes before the user
						// answers, while the stored order is still custom.
						alertDialog.show();
					}
					else
					{
						// No custom order is active, so the choice is stored and the leagues
						// reordered straight away.
						SharedPreferences.Editor editor = filePreferences.edit();
						editor.putInt(LEAGUE_ORDER, LEAGUE_ORDER_ALPHABETICAL);
						editor.commit();
						ChangeLeagueOrderTask chngOrder = new ChangeLeagueOrderTask();
						chngOrder.which = LEAGUE_ORDER_ALPHABETICAL;
						chngOrder.execute();
					}
					break;
				// Same flow as the alphabetical case, with MOST_POPULAR as the target.
				case LEAGUE_ORDER_MOST_POPULAR:
					if (currOrd == LEAGUE_ORDER_CUSTOM)
					{

						AlertDialog alertDialog = new AlertDialog.Builder(ActivitySettings.this).create();
						alertDialog.setTitle(scoresme.getLocaledString("changeOrdTitle"));
						alertDialog.setMessage(scoresme.getLocaledString("changeOrdText"));

						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, scoresme.getLocaledString("Yes"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								SharedPreferences.Editor editor = filePreferences.edit();
								editor.putInt(LEAGUE_ORDER, LEAGUE_ORDER_MOST_POPULAR);
								editor.commit();
								((ListPreference) preference).setValueIndex(LEAGUE_ORDER_MOST_POPULAR);
								ChangeLeagueOrderTask chngOrder = new ChangeLeagueOrderTask();
								chngOrder.which = LEAGUE_ORDER_MOST_POPULAR;
								chngOrder.execute();
							}
						});
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, scoresme.getLocaledString("No"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								return; // No needs to change order
							}
						});

						alertDialog.show();
					}
					else
					{
						SharedPreferences.Editor editor = filePreferences.edit();
						editor.putInt(LEAGUE_ORDER, LEAGUE_ORDER_MOST_POPULAR);
						editor.commit();
						ChangeLeagueOrderTask chngOrder = new ChangeLeagueOrderTask();
						chngOrder.which = LEAGUE_ORDER_MOST_POPULAR;
						chngOrder.execute();
					}
					break;
				// Switching to the custom order is never confirmed.
				case LEAGUE_ORDER_CUSTOM:
					SharedPreferences.Editor editor = filePreferences.edit();
					editor.putInt(LEAGUE_ORDER, LEAGUE_ORDER_CUSTOM);
					editor.commit();
					ChangeLeagueOrderTask chngOrder = new ChangeLeagueOrderTask();
					chngOrder.which = LEAGUE_ORDER_CUSTOM;
					chngOrder.execute();
					break;
				}

				// While the custom order waits for its confirmation, the list keeps it; Yes sets the new one.
				return val == LEAGUE_ORDER_CUSTOM || currOrd != LEAGUE_ORDER_CUSTOM;
			}
		});

		ListPreference timeZone = (ListPreference) findPreference(TIME_ZONE);
		timeZone.setNegativeButtonText(scoresme.getLocaledString("Cancel"));
		// The stored value is read as an hour offset and shifted by 12 into a list index. For
		// example, -5 gives index 7 and +3 gives 15. When nothing is stored, the device's offset
		// from getTimeDif is used.
		timeZone.setValueIndex(filePreferences.getInt(TIME_ZONE, getTimeDif()) + 12);
        timeZone.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                SharedPreferences.Editor editor = filePreferences.edit();
                editor.putInt(TIME_ZONE, Integer.parseInt(newValue.toString()));
                editor.commit();

                // Clear md5
                SharedPreferences preft = getSharedPreferences("md5sums", Context.MODE_PRIVATE);
                // Every entry in the "md5sums" file is removed, and the static flag below lets
                // other code see that the zone changed.
                preft.edit().clear().commit();

                ApplicationFootballLiveScores.isChangeTimeZone = true;
                return true;
            }
        });

		ListPreference language = (ListPreference) findPreference(LANGUAGE);
		language.setNegativeButtonText(scoresme.getLocaledString("Cancel"));
		// The listener does not write LANGUAGE to this file; it passes the chosen index to
		// setLocale. The restart message is then looked up after setLocale has run.
		language.setValueIndex(filePreferences.getInt(LANGUAGE, 0));
        language.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Integer val = Integer.parseInt(newValue.toString());

                AlertDialog.Builder bld = new AlertDialog.Builder(ActivitySettings.this);
                scoresme.setLocale(val);
                bld.setMessage(scoresme.getLocaledString("settingsNeedRestart")).setPositiveButton("OK", null).show();

                return true;
            }
        });

		// The polling interval lives in this separate file, not in "PREFERENCES".
		final SharedPreferences fileFavServicePref = this.getSharedPreferences("FavService.PREF_FAV_MAP_FILE", Context.MODE_PRIVATE);

		ListPreference polling = (ListPreference) findPreference(ActivitySettings.POLLING_INTERVAL);
		polling.setNegativeButtonText(scoresme.getLocaledString("Cancel"));
		int index = 0;
		// Stored milliseconds map to list indexes: 20000→0, 60000→1, 120000→2, 300000→3, 600000→4.
		// Any other value, including the default 0, leaves index 0.
		switch (fileFavServicePref.getInt(POLLING_INTERVAL, 0))
		{
		case 20000:
			index = 0;
			break;
		case 60000:
			index = 1;
			break;
		case 120000:
			index = 2;
			break;
		case 300000:
			index = 3;
			break;
		case 600000:
			index = 4;
			break;
		}
		polling.setValueIndex(index);
        polling.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                SharedPreferences.Editor editor = fileFavServicePref.edit();
                // Entry values are the millisecond intervals themselves, stored unchanged, which
                // is what the switch above reads back.
                Integer val = Integer.parseInt(newValue.toString());
                editor.putInt(POLLING_INTERVAL, val);
                editor.commit();

                AlertDialog.Builder bld = new AlertDialog.Builder(ActivitySettings.this);
                // Any interval other than 20000 ms shows a notice after saving.
                if ((int) val != 20000)
                    bld.setMessage(scoresme.getLocaledString("settingsMySlowDownNTF")).setPositiveButton("OK", null).show();

                return true;
            }
        });

		RingtonePreference ringtone = (RingtonePreference) findPreference(RINGTONE_DEFAULT);
		ringtone.setTitle(scoresme.getLocaledString("settingsTitleEventRingtone"));
		// The saved ringtone string, or "" when none is saved, is copied into the preference
		// manager's own storage under the same key, so the picker opens on the current choice.
		ringtone.getEditor().putString(RINGTONE_DEFAULT, filePreferences.getString(RINGTONE_DEFAULT, "")).commit();
        ringtone.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                SharedPreferences.Editor edit = filePreferences.edit();
                // The picked value is stored as its string form; the end-of-match ringtone below
                // follows the same pattern under its own key.
                edit.putString(RINGTONE_DEFAULT, newValue.toString());
                edit.commit();

                return true;
            }
        });

		RingtonePreference ringtone_end = (RingtonePreference) findPreference(RINGTONE_END_MATCH);
		ringtone_end.setTitle(scoresme.getLocaledString("settingsTitleFullTimeRingtone"));
		ringtone_end.getEditor().putString(RINGTONE_END_MATCH, filePreferences.getString(RINGTONE_END_MATCH, "")).commit();
        ringtone_end.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                SharedPreferences.Editor edit = filePreferences.edit();
                edit.putString(RINGTONE_END_MATCH, newValue.toString());
                edit.commit();

                return true;
            }
        });

		CheckBoxPreference alertSound = (CheckBoxPreference) findPreference(CHECKBOX_SOUND);
		// Sound and vibration both default to on when nothing is stored, and the checkbox value
		// arrives as a Boolean.
		alertSound.setChecked(filePreferences.getBoolean(CHECKBOX_SOUND, true));
        alertSound.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                SharedPreferences.Editor editor = filePreferences.edit();
                editor.putBoolean(CHECKBOX_SOUND, (Boolean)newValue);
                editor.commit();

                return true;
            }
        });
		CheckBoxPreference alertVibration = (CheckBoxPreference) findPreference(CHECKBOX_VIBRATION);
		alertVibration.setChecked(filePreferences.getBoolean(CHECKBOX_VIBRATION, true));
        alertVibration.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                SharedPreferences.Editor editor = filePreferences.edit();
                editor.putBoolean(CHECKBOX_VIBRATION, (Boolean)newValue);
                editor.commit();

                return true;
            }
        });
	}

	/**
	 * Returns the local offset from UTC in whole hours, east positive, including any daylight
	 * saving in effect at the shifted instant. The raw offset is truncated by integer division, so
	 * +5:30 gives 5.
	 */
	private int getTimeDif()
	{
		// first of all get the timezone difference for current country
		int hoursDif;

		Calendar calendar = Calendar.getInstance();
		TimeZone zone = calendar.getTimeZone();
		int offset = zone.getRawOffset();
		// Turns milliseconds into hours. For example, a raw offset of 3600000 gives padding 1.
		int padding = offset / 1000 / 60 / 60;

		// adjust calendar with this difference
		calendar.add(Calendar.HOUR_OF_DAY, -padding);

		// now use the timezone offset to add/remove minutes to get final offset in hours
		hoursDif = calendar.getTime().getTimezoneOffset() * (-1) / 60;

		// getTimezoneOffset gives minutes with west of UTC positive, so it is negated and divided
		// by 60. At UTC+1 with daylight saving, -120 becomes 2.
		return hoursDif;
	}

	/**
	 * Set which to a LEAGUE_ORDER constant before execute(). The pre and post steps run on the UI
	 * thread around the background work.
	 */
	class ChangeLeagueOrderTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pDialog;

		public int which;
		@Override
		protected void onPreExecute()
		{
			pDialog = ProgressDialog.show(ActivitySettings.this, scoresme.getLocaledString("Loading"), scoresme.getLocaledString("Loading"));
			// Not cancelable, so the user cannot leave the dialog while priorities are being
			// rebuilt.
			pDialog.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// These three calls run in this fixed order on a worker thread, with the chosen order
			// passed to the load.
			ApplicationFootballLiveScores.saveLeaguesPriorityIfNeeded();
			ApplicationFootballLiveScores.loadLeaguePrioritiesFromFile(which, ActivitySettings.this);
			ApplicationFootballLiveScores.sortAllDaysByPriority();

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// dismiss the dialog once the leagues are reordered
			if (pDialog != null && pDialog.isShowing())
			{
				// Any exception from dismiss is swallowed, so the task still finishes its post
				// step.
				try
				{
					pDialog.dismiss();
				}
				catch (Exception e)
				{
				}
			}
			super.onPostExecute(result);
		}

	}

}
