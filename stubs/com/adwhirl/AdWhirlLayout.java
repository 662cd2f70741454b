// Plain stand-in for the outside AdWhirl SDK, not the real one.
// The app's code only names this type (a field it never fills) and implements its callback
// interface, so it is not a view here and has nothing else.
package com.adwhirl;

public class AdWhirlLayout {

	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}
}
