/*
 * Opens the tutorial and contact screens from the live activity's options menu and checks how they
 * behave. Each test starts the app on a one-league, one-match store. started clicks a menu item,
 * asserts which screen it launched and returns the intent, which is then built with Robolectric.
 */
package com.lorvavo.footylivescores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialContactTest {

	private Host host;
	private ActivityLive live;

	@Before
	public void setUp() throws Exception {
		host = new Host(Host.store(
				"league|1|Premier League|england|44",
				"match|1001|1|0|10:00|1|Arsenal|3|Liverpool"));
		live = host.startApp().get();
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void tutorialGoesThroughSixPagesWithNextAndBack() throws Exception {
		// The tutorial has six pages: back is hidden on page 1 and next is hidden on page 6. The
		// loops walk forward to page 6, then back to page 1.
		ActivityTutorial tutorial = Robolectric.buildActivity(ActivityTutorial.class, started(R.id.menuLiveTutorial, ActivityTutorial.class)).setup().get();
		View back = tutorial.findViewById(R.id.imgTutorialBack);
		View next = tutorial.findViewById(R.id.imgTutorialNext);
		int[] pages = {R.drawable.tutslide, R.drawable.tutfollowgame, R.drawable.tutmenumyteams,
				R.drawable.tutteamquickaction, R.drawable.tuthideleague, R.drawable.tutfind};

		assertEquals("page 1", pages[0], shownImage(tutorial));
		assertEquals(View.INVISIBLE, back.getVisibility());
		for (int page = 2; page <= 6; page++) {
			next.performClick();
			assertEquals("page " + page, pages[page - 1], shownImage(tutorial));
			assertEquals(View.VISIBLE, back.getVisibility());
			assertEquals(page == 6 ? View.INVISIBLE : View.VISIBLE, next.getVisibility());
		}
		for (int page = 5; page >= 1; page--) {
			back.performClick();
			assertEquals("page " + page, pages[page - 1], shownImage(tutorial));
			assertEquals(View.VISIBLE, next.getVisibility());
			assertEquals(page == 1 ? View.INVISIBLE : View.VISIBLE, back.getVisibility());
		}
	}

	@Test
	public void sendOpensTheMailChooserWithSubjectNameVersionAndMessage() throws Exception {
		ActivityContactUs contact = Robolectric.buildActivity(ActivityContactUs.class, started(R.id.menuLiveContactUs, ActivityContactUs.class)).setup().get();
		((EditText) contact.findViewById(R.id.edtName)).setText("Ann");
		((Spinner) contact.findViewById(R.id.spnEmailSubject)).setSelection(1);
		((EditText) contact.findViewById(R.id.edtEmailText)).setText("The score is wrong.");
		contact.findViewById(R.id.emailsendbutton).performClick();

		Intent chooser = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// Spinner position 1 gives the subject "Found a bug".
		assertEquals("Found a bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body puts name, app version and message on separate lines.
		assertEquals("Name: Ann\nVersion: " + contact.getString(R.string.app_version) + "\nThe score is wrong.",
				mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	private Intent started(int menuItem, Class<?> screen) {
		shadowOf(live).clickMenuItem(menuItem);
		Intent intent = shadowOf(live).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static int shownImage(ActivityTutorial tutorial) {
		// The shown page is the first child of the scroll view's first child. It is identified by
		// the resource id its drawable was created from.
		ViewGroup page = (ViewGroup) tutorial.scrollView.getChildAt(0);
		return shadowOf(((ImageView) page.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}
}
