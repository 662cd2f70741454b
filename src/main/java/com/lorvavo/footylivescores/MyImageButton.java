package com.lorvavo.footylivescores;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * Image button with an inactive and an active image, each looked up by name with the locale prefix
 * first.
 */
public class MyImageButton extends ImageButton{

	private boolean isActive;
	private boolean isStickable;
	private int DrawableId;
	private int activeDrawableId;
	
	public MyImageButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    // Reads the inactive image name, the active image name and the stickable flag (default
	    // false).
	    TypedArray a=getContext().obtainStyledAttributes(attrs,R.styleable.MyImageButton2);
	    
	    setDrawableLocalized(a.getString(R.styleable.MyImageButton2_drawableDefault), (ApplicationFootballLiveScores)context.getApplicationContext());
	    setActiveDrawableLocalized(a.getString(R.styleable.MyImageButton2_drawableActive), (ApplicationFootballLiveScores)context.getApplicationContext());
	    
	    isStickable = a.getBoolean(R.styleable.MyImageButton2_isStickable,false);
	    a.recycle();
	    // setActiveDrawableLocalized left the active image showing; this puts the inactive one
	    // back.
	    changeState(false);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

	    // Only non-stickable buttons flip on touch. DOWN shows the active image and UP or CANCEL
	    // reverts it, so the button is highlighted only while pressed. Stickable buttons change
	    // only through changeState.
	    if(!isStickable)
	    if(action == MotionEvent.ACTION_DOWN ||
	    	action == MotionEvent.ACTION_UP ||
	    	action == MotionEvent.ACTION_CANCEL)
	    	
	    	changeState(isActive?false:true);
		

		return super.onTouchEvent(event);
	}
	
	public void setStickable(boolean stickable)
	{
		isStickable = stickable;
	}
	
	//code for choosing relevant language graphics.
	//sets the graphics that fits to the chosen locale
	public void setDrawableLocalized(String unlocalizedImageName, ApplicationFootballLiveScores app)
	{
		DrawableId=app.getResources().getIdentifier(app.getCurrLocaleString()+unlocalizedImageName, 
											"drawable", "com.lorvavo.footylivescores");
		// getIdentifier returns 0 when no resource has that name.
		if(DrawableId==0)
		{
			//in case no locale sign was added to drawable, use it ad-hoc, 
			//assuming no need to be localized.
			DrawableId=app.getResources().getIdentifier(unlocalizedImageName,
									"drawable", "com.lorvavo.footylivescores");
		}
		setImageResource(DrawableId);
		
	}
	
	/**
	 * This also shows the active image at once, so call changeState afterwards to pick the image
	 * that should be displayed.
	 */
	public void setActiveDrawableLocalized(String unlocalizedImageName, ApplicationFootballLiveScores app)
	{
		activeDrawableId=app.getResources().getIdentifier(app.getCurrLocaleString()+unlocalizedImageName, 
										"drawable", "com.lorvavo.footylivescores");
		if(activeDrawableId==0)
		{
			//in case no locale sign was added to drawable, use it ad-hoc, 
			//assuming no need to be localized.
			activeDrawableId=app.getResources().getIdentifier(unlocalizedImageName,
									"drawable", "com.lorvavo.footylivescores");
		}
		setImageResource(activeDrawableId);
	}
	
	public void changeState(boolean newState)
	{
		isActive = newState;
		setImageResource(isActive?activeDrawableId:DrawableId);
	}

}
