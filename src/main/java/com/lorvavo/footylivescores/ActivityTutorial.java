/*
 * Shows a six-page tutorial inside a scroll view laid out above the navigation buttons. Next and
 * Back change currentPage, and changeView inflates the page layout that matches it, scrolls to the
 * top and swaps the scroll view's only child. Back is hidden on page 1 and Next on page 6, which
 * is the only thing keeping the page number between 1 and 6.
 */
package com.lorvavo.footylivescores;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class ActivityTutorial extends ActivityAutoExit implements
		GestureOverlayView.OnGesturePerformedListener {

	View childView;
	ImageButton btnBack;
	ImageButton btnNext;
	LayoutInflater inflater;

	/**
	 * Runs from 1 to 6. A value outside that range matches no case in changeView, so the previous
	 * page is re-added.
	 */
	private int currentPage;

	ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_layout);

		scrollView = new ScrollView(this);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		btnBack = (ImageButton) findViewById(R.id.imgTutorialBack);
		btnBack.setEnabled(false);
		btnNext = (ImageButton) findViewById(R.id.imgTutorialNext);

		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// Anchoring the scroll view above the back button keeps the page content from covering the
		// navigation buttons.
		params.addRule(RelativeLayout.ABOVE, R.id.imgTutorialBack);
		scrollView.setLayoutParams(params);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layouttutorial);
		layout.addView(scrollView);

		currentPage = 1;

		// Back is hidden on the first page as well as disabled.
		btnBack.setVisibility(Button.INVISIBLE);
		btnBack.setEnabled(false);

		childView = inflater.inflate(R.layout.tutorial_page1, null);
		scrollView.addView(childView);

		
		scrollView.setVerticalFadingEdgeEnabled(true);
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.setFadingEdgeLength(150);
	}

	private void changeView() {

		if (this.scrollView != null)
			this.scrollView.fullScroll(ScrollView.FOCUS_UP);

		// Only the edge pages change a button; the other pages leave the visibility set by the
		// click handlers.
		switch (currentPage) {
		case 1:
			childView = inflater.inflate(R.layout.tutorial_page1, null);
			btnBack.setVisibility(Button.INVISIBLE);
			btnBack.setEnabled(false);
			break;
		case 2:
			childView = inflater.inflate(R.layout.tutorial_page2, null);
			break;
		case 3:
			childView = inflater.inflate(R.layout.tutorial_page3, null);
			break;
		case 4:
			childView = inflater.inflate(R.layout.tutorial_page4, null);
			break;
		case 5:
			childView = inflater.inflate(R.layout.tutorial_page5, null);
			break;
		case 6:
			childView = inflater.inflate(R.layout.tutorial_page6, null);
			btnNext.setVisibility(Button.INVISIBLE);
			btnNext.setEnabled(false);
			break;
		}

		// The old page is removed first, since a ScrollView can hold only one direct child.
		scrollView.removeAllViews();
		scrollView.addView(childView);

	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

	}

	public void onClickNext(View v) {
		currentPage++;
		// Moving forward always leaves page 1, so Back can always be shown again.
		btnBack.setVisibility(Button.VISIBLE);
		btnBack.setEnabled(true);

		changeView();

	}

	public void onClickBack(View v) {
		// Moving back always leaves page 6, so Next can always be shown again.
		btnNext.setVisibility(Button.VISIBLE);
		btnNext.setEnabled(true);

		currentPage--;

		changeView();

	}
}
