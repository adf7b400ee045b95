package com.talretix.onehourclassroom.venue;

import android.content.Context;

import com.talretix.onehourclassroom.AppTest;

/** Helpers of the venue and certification tests. */
public abstract class VenueBase extends AppTest {
	/** The prefs the home tab writes for the manager's own classroom (as Main01NearbyFragment does). */
	protected static void ownClassroom() {
		app().getSharedPreferences("KETANGID", Context.MODE_PRIVATE).edit().putString("keTangId", "10001")
				.putString("keTangName", "一小时课堂(中关村店)").commit();
	}
}
