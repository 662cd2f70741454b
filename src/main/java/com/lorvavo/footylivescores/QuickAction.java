/*
 * Builds a popup that holds a horizontal track of action views and places it at an anchor view.
 * addActionItem inflates an item, and addItemView gives it a click handler that closes the window
 * and passes the item's index to onItemClicked, which subclasses may override to reach their own
 * listener. show measures the popup, decides whether it fits below the anchor, and picks the
 * matching arrow and animation.
 */
package com.lorvavo.footylivescores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup row of actions shown at a view; it closes after a choice. Items are numbered in the
 * order they are added, from 0.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	protected final Context mContext;
	protected final View mRootView;
	/** Holds the left grip, the items, then the right grip. */
	protected final ViewGroup mTrack;
	private final PopupWindow mWindow;
	private OnActionItemClickListener mListener;
	/**
	 * The next insert position in mTrack. It starts at 1 so items land after the left grip and
	 * before the right one, and each item's index is this value minus one.
	 */
	private int mChildPos = 1;

	public QuickAction(Context context) {
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(R.layout.quickaction, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background lets a tap outside close the popup
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		View item = LayoutInflater.from(mContext).inflate(R.layout.action_item, mTrack, false);
		((ImageView) item.findViewById(R.id.iv_icon)).setImageDrawable(action.getIcon());
		((TextView) item.findViewById(R.id.tv_title)).setText(action.getTitle());
		addItemView(item);
	}

	protected void addItemView(View item) {
		// Captured for each item: the first item added gets pos 0 and is inserted at child 1, the
		// second gets pos 1 at child 2.
		final int pos = mChildPos - 1;
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWindow.dismiss();
				onItemClicked(pos);
			}
		});
		mTrack.addView(item, mChildPos++);
	}

	protected void onItemClicked(int pos) {
		if (mListener != null)
			mListener.onItemClick(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the popup below the anchor, or above it when there is no room below, growing from the
	 * anchor's side of the screen.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Measured with UNSPECIFIED so the popup's height is known before the window is shown.
		mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int height = mRootView.getMeasuredHeight();
		// The popup fits below when the anchor's bottom plus the popup's height stays within the
		// root view's height; otherwise it is placed above, with its bottom at the anchor's top.
		boolean isBelow = location[1] + anchor.getHeight() + height <= anchor.getRootView().getHeight();
		mRootView.findViewById(R.id.arrow_up).setVisibility(isBelow ? View.VISIBLE : View.GONE);
		mRootView.findViewById(R.id.arrow_down).setVisibility(isBelow ? View.GONE : View.VISIBLE);
		// the popup grows from the side of the screen the anchor is on
		int third = 3 * (location[0] + anchor.getWidth() / 2) / Math.max(1, anchor.getRootView().getWidth());
		int[] down = {R.style.Animations_PopDownMenu_Left, R.style.Animations_PopDownMenu_Center, R.style.Animations_PopDownMenu_Right};
		int[] up = {R.style.Animations_PopUpMenu_Left, R.style.Animations_PopUpMenu_Center, R.style.Animations_PopUpMenu_Right};
		mWindow.setAnimationStyle((isBelow ? down : up)[Math.min(2, third)]);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], isBelow ? location[1] + anchor.getHeight() : location[1] - height);
	}
}
