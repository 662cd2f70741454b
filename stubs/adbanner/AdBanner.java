// Shared part of the plain ad SDK stand-ins in stubs/, not any SDK's own code.
// A grey placeholder banner with the word "Ad", and the main-thread report of a load that each
// stand-in hands to its SDK's listener.
package adbanner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdBanner extends TextView {

	public AdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	/** Runs the report on the main thread, as an SDK tells its listener of a load. */
	protected static void report(Runnable report) {
		// Posts the report and returns at once; it runs only when the main looper next processes
		// messages.
		new Handler(Looper.getMainLooper()).post(report);
	}
}
