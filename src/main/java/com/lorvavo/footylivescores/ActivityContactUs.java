/*
 * Feedback form that puts the chosen subject, the sender's name, the app version and the message
 * into a plain-text send intent, then lets the user pick a sending app through a chooser.
 */
package com.lorvavo.footylivescores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class ActivityContactUs extends Activity {

	Button send;
	Spinner subject;
	EditText emailtext, address, name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_activity);
		// Subject choices for the spinner; the selected string is used as the mail subject
		// unchanged.
		String[] array_spinner = new String[] { "How can I ...", "Found a bug", "Incorect game information",
				"Suggestions" };

		ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, array_spinner);

		send = (Button) findViewById(R.id.emailsendbutton);
		subject = (Spinner) findViewById(R.id.spnEmailSubject);
		emailtext = (EditText) findViewById(R.id.edtEmailText);
		name = (EditText) findViewById(R.id.edtName);
		subject.setAdapter(adapter);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
				// getSelectedItem returns the String from array_spinner at the spinner's current
				// position.
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, (String) subject.getSelectedItem());

				String text;
				// If building the full text throws, the fallback drops the name line and keeps
				// only the version and message.
				try {
					text = "Name: " + name.getText() + "\nVersion: "
							+ getResources().getString(R.string.app_version) + "\n" + emailtext.getText();
				}
				catch (Exception e) {
					text = "Version: " + getResources().getString(R.string.app_version) + "\n"
							+ emailtext.getText().toString();
				}
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
				// The chooser lists the apps that handle ACTION_SEND with text/plain.
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
	}

}
