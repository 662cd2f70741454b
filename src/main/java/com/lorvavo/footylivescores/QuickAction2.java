/*
 * Reuses QuickAction's window, track and placement for day items built from ActionItem2. It
 * declares its own listener interface and field, and overrides onItemClicked so clicks go to that
 * listener and not the parent's; callers must therefore use this class's
 * setOnActionItemClickListener. getItemsViewGroup returns the track, whose child 0 is the left
 * grip, so day i sits at child i + 1.
 */
package com.lorvavo.footylivescores;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The calendar strip: one item a day with the day's name above its number, weekends in red and
 * today in bold.
 */
public class QuickAction2 extends QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	private OnActionItemClickListener mListener;

	public QuickAction2(Context context) {
		super(context);
	}

	public void addActionItem(ActionItem2 action, boolean selected) {
		action.setSelected(selected);
		View item = LayoutInflater.from(mContext).inflate(R.layout.action_item2, mTrack, false);
		TextView upper = (TextView) item.findViewById(R.id.txt_uppertext);
		upper.setText(action.getUppertext());
		upper.setTextColor(mContext.getResources().getColor(action.isWeekDay() ? R.color.calendar_upper_text_black : R.color.calendar_uper_text_red));
		TextView lower = (TextView) item.findViewById(R.id.txt_lowertext);
		lower.setText(action.getLowertext());
		if (action.isToday())
			lower.setTypeface(Typeface.DEFAULT_BOLD);
		// The ActionItem2 and its view both keep the selected state.
		item.setSelected(selected);
		addItemView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onItemClicked(int pos) {
		if (mListener != null)
			mListener.onItemClick(pos);
	}

	public ViewGroup getItemsViewGroup() {
		return mTrack;
	}
}
