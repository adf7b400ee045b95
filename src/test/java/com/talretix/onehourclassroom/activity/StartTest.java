/*
 * Checks the two launch paths that start from LoginActivity. On a first start, login opens the
 * guide, the guide's last-page button opens the splash, and the splash times out. On a later
 * start, once the isfirst flag is false, login opens the splash for a result and receives
 * RESULT_OK back. Both paths end with login still open and no other activity started.
 */
package com.talretix.onehourclassroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.talretix.onehourclassroom.AppTest;
import com.talretix.onehourclassroom.R;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void firstStartShowsTutorialThenSplashThenLogin() {
		LoginActivity login = open(LoginActivity.class);
		GuidanceActivity guide = follow(login, GuidanceActivity.class);
		ViewPager pager = guide.findViewById(R.id.viewpager);
		LinearLayout dots = guide.findViewById(R.id.ll);
		// Tapping dot 2 moves the pager to page 2 and disables that dot as the current one.
		dots.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertFalse(dots.getChildAt(2).isEnabled());
		dots.getChildAt(3).performClick();
		// The start button sits on the last page, which tapping dot 3 brings into view.
		pager.findViewById(R.id.tv_immediately).performClick();
		assertTrue(guide.isFinishing());
		SplashActivity splash = follow(guide, SplashActivity.class);
		// Idling for SHOW_MILLIS lets the splash's timer run out so it finishes.
		idleFor(SplashActivity.SHOW_MILLIS);
		assertTrue(splash.isFinishing());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void laterStartShowsSplashThenLogin() {
		// commit writes the flag synchronously, so it is stored before LoginActivity reads it.
		app().getSharedPreferences("isfirstemploy", Context.MODE_PRIVATE).edit().putBoolean("isfirst", false).commit();
		LoginActivity login = open(LoginActivity.class);
		// The splash is started for a result; its intent is reused both to build the splash and to
		// address the result sent back to login.
		Intent splashIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
		started(login, SplashActivity.class);
		SplashActivity splash = open(SplashActivity.class, splashIntent);
		idleFor(SplashActivity.SHOW_MILLIS);
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
		// The result is handed to login by hand, because the test built the splash itself.
		shadowOf(login).receiveResult(splashIntent, Activity.RESULT_OK, null);
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
