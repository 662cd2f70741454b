/*
 * Shows a checklist of fourteen kinds of match alert and saves the chosen ones as a
 * comma-separated code string. A match id of zero or more reads and writes that match's own choice
 * in one preferences file. A negative id works on the default choice kept in a second file. The
 * constructor loads labels and saved ticks before building the dialog, because the builder reads
 * both arrays. Saving the defaults with id -1 can then offer to clear every per-match choice.
 */
package com.lorvavo.footylivescores;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class EventsAlertDialog {
	Context mContext;
	AlertDialog alert;
	/**
	 * Parallel arrays: index i holds the shown label, the stored code and the tick state of the
	 * same alert kind.
	 */
	String itemsAlertMessages[] = new String[14];
	String itemsAlert[] = { "ST", "CR", "SC", "HT", "HR", "FR", "YC", "RC",
			"ET", "ER", "PNS", "MP", "PP", "CN" };
	/**
	 * Android's multi-choice list writes each toggle back into this array, which is why the empty
	 * listener below is enough and saveSettings can read the ticks from here.
	 */
	boolean itemsChecked[] = new boolean[14];

	int mid;

	ApplicationFootballLiveScores scoresme;

	private SharedPreferences fileUniqueAlerts;
	private SharedPreferences.Editor fileUniqueAlertsEdit;
	private SharedPreferences fileFavService;
	private SharedPreferences.Editor fileFavServiceEdit;

	public EventsAlertDialog(Context cnt, long matchID) {
		this.mContext = cnt;
		scoresme = (ApplicationFootballLiveScores) cnt
				.getApplicationContext();
		// Taken as an int; -1 stands for editing the default alerts rather than one match.
		this.mid = (int)matchID;
		fileFavService = mContext.getSharedPreferences("FavService.PREF_FAV_MAP_FILE",
				Context.MODE_PRIVATE);
		fileFavServiceEdit = fileFavService.edit();
		fileUniqueAlerts = mContext.getSharedPreferences("FavService.PREF_UNIQUE_ALERTS",
				Context.MODE_PRIVATE);
		fileUniqueAlertsEdit = fileUniqueAlerts.edit();
		// Must run before setMultiChoiceItems, which takes the label and tick arrays as they are
		// at that moment.
		loadSettings();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mContext);
		builder.setTitle(scoresme.getLocaledString("SubscribeFor"));
		builder.setMultiChoiceItems(itemsAlertMessages, itemsChecked,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
					}
				});
		builder.setPositiveButton(scoresme.getLocaledString("Save"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveSettings();
						// Only after saving the defaults, and only if some match has its own
						// setting, does it ask whether to drop all of them.
						if ( mid == -1 && !fileUniqueAlerts.getAll().isEmpty()) {
							new AlertDialog.Builder(mContext)
							.setTitle("")
							.setPositiveButton(scoresme.getLocaledString("Reset"),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int i) {						
											// Removes every per-match entry, so all matches fall
											// back to the default alerts.
											fileUniqueAlerts.edit().clear().commit();
										}
									}).setNegativeButton("Keep", null).setMessage(scoresme.getLocaledString("ResetAlerts")).setCancelable(false).show();
						}
					}
				});
		builder.setNegativeButton(scoresme.getLocaledString("Cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alert = builder.create();
	}

	private void loadSettings() {
		itemsAlertMessages[0] = scoresme.getLocaledString("st");
		itemsAlertMessages[1] = scoresme.getLocaledString("cr");
		itemsAlertMessages[2] = scoresme.getLocaledString("sc");
		itemsAlertMessages[3] = scoresme.getLocaledString("ht");
		itemsAlertMessages[4] = scoresme.getLocaledString("hr");
		itemsAlertMessages[5] = scoresme.getLocaledString("fr");
		itemsAlertMessages[6] = scoresme.getLocaledString("yc");
		itemsAlertMessages[7] = scoresme.getLocaledString("rc");
		itemsAlertMessages[8] = scoresme.getLocaledString("et");
		itemsAlertMessages[9] = scoresme.getLocaledString("er");
		itemsAlertMessages[10] = scoresme.getLocaledString("pn");
		itemsAlertMessages[11] = scoresme.getLocaledString("mp");
		itemsAlertMessages[12] = scoresme.getLocaledString("pp");
		itemsAlertMessages[13] = scoresme.getLocaledString("cn");

		// The string "null" is the missing-key marker. A match with no saved entry uses the saved
		// defaults, or the packaged default string if those were never saved.
		String evType = fileUniqueAlerts.getString(mid+"EVTYPE", "null");		
		if (!evType.equals("null"))
			stringToCheckBox(evType);
		else {
			stringToCheckBox(fileFavService.getString("DEFAULT_ALERTS", ApplicationFootballLiveScores.mContext.getResources().getString(R.string.defaultAlerts)));
		}
	}

	private void stringToCheckBox(String evType) {
		// Only sets ticks and never clears them, relying on the fresh all-false array. Unknown
		// codes such as PS are skipped, and "ST,HT" ticks items 0 and 3.
		String[] events = evType.split(",");
		for (int i=0; i<events.length; i++) {
			if ( events[i].equals(itemsAlert[0]) ) {
				itemsChecked[0] = true;
			} else if ( events[i].equals(itemsAlert[1]) ) {
				itemsChecked[1] = true;
			} else if ( events[i].equals(itemsAlert[2]) ) {
				itemsChecked[2] = true;
			}else if ( events[i].equals(itemsAlert[3]) ) {
				itemsChecked[3] = true;
			}else if ( events[i].equals(itemsAlert[4]) ) {
				itemsChecked[4] = true;
			}else if ( events[i].equals(itemsAlert[5]) ) {
				itemsChecked[5] = true;
			}else if ( events[i].equals(itemsAlert[6]) ) {
				itemsChecked[6] = true;
			}else if ( events[i].equals(itemsAlert[7]) ) {
				itemsChecked[7] = true;
			}else if ( events[i].equals(itemsAlert[8]) ) {
				itemsChecked[8] = true;
			}else if ( events[i].equals(itemsAlert[9]) ) {
				itemsChecked[9] = true;
			}else if ( events[i].equals(itemsAlert[10]) ) {
				itemsChecked[10] = true;
			}else if ( events[i].equals(itemsAlert[11]) ) {
				itemsChecked[11] = true;
			}else if ( events[i].equals(itemsAlert[12]) ) {
				itemsChecked[12] = true;
			}else if ( events[i].equals(itemsAlert[13]) ) {
				itemsChecked[13] = true;
			}
		}		
	}

	private void saveSettings() {
		String evType = checkBoxToString();
		// With nothing ticked evType is null, and putString with null removes the key, so the next
		// load falls back to the defaults.
		if ( mid >= 0 ) {
			fileUniqueAlertsEdit.putString(mid+"EVTYPE", evType).commit();
		} else {
			fileFavServiceEdit.putString("DEFAULT_ALERTS", evType).commit();
		}
	}

	private String checkBoxToString() {
		String events = null;
		StringBuffer buffer = new StringBuffer();
		if (itemsChecked[0])
			buffer.append(itemsAlert[0] + ",");
		if (itemsChecked[1])
			buffer.append(itemsAlert[1] + ",");
		if (itemsChecked[2])
			buffer.append(itemsAlert[2] + ",");
		if (itemsChecked[3])
			buffer.append(itemsAlert[3] + ",");
		if (itemsChecked[4])
			buffer.append(itemsAlert[4] + ",");
		if (itemsChecked[5])
			buffer.append(itemsAlert[5] + ",");
		if (itemsChecked[6])
			buffer.append(itemsAlert[6] + ",");
		if (itemsChecked[7])
			buffer.append(itemsAlert[7] + ",");
		if (itemsChecked[8])
			buffer.append(itemsAlert[8] + ",");
		if (itemsChecked[9])
			buffer.append(itemsAlert[9] + ",");
		// PNS is saved together with an extra PS code. On loading, PS matches no entry, so only
		// the PNS box comes back ticked.
		if (itemsChecked[10])
			buffer.append(itemsAlert[10] + ",PS" + ",");
		if (itemsChecked[11])
			buffer.append(itemsAlert[11] + ",");
		if (itemsChecked[12])
			buffer.append(itemsAlert[12] + ",");
		if (itemsChecked[13])
			buffer.append(itemsAlert[13] + ",");
		// Drops the trailing comma: "ST,HT," becomes "ST,HT". An empty buffer leaves the result
		// null.
		if (buffer.length() > 0)
			events = buffer.substring(0, buffer.length()-1).toString();
		return events;
	}

	public void show() {
		alert.show();
	}


}
