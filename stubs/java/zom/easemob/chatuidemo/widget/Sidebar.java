// Stand-in for the app's contact-list index bar (from the Easemob chat UI demo): the code only
// declares a field of this type, so it is an empty View.
package zom.easemob.chatuidemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Sidebar extends View {
	public Sidebar(Context context) {
		super(context);
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
