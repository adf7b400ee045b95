package com.talretix.onehourclassroom.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talretix.onehourclassroom.AppTest;
import com.talretix.onehourclassroom.R;

import java.util.ArrayList;
import java.util.List;

import gateway.FriendApi;

import org.robolectric.Robolectric;

/**
 * Helpers of the friend screens' tests: the phone's address book, logging in as any seeded user
 * (and into the chat), and the rows of a screen's list.
 */
public abstract class FriendTestBase extends AppTest {
	protected FriendApi friends() {
		return FriendApi.of(server);
	}

	/**
	 * Fills the phone's address book with (name, number) pairs. Like the real contacts provider, it
	 * refuses to be read unless the app holds READ_CONTACTS.
	 */
	protected static void contacts(boolean allowed, String... nameNumber) {
		AddressBook.rows.clear();
		for (int i = 0; i < nameNumber.length; i += 2) {
			AddressBook.rows.add(new String[] { nameNumber[i], nameNumber[i + 1] });
		}
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		if (allowed) {
			shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		} else {
			shadowOf((Application) app()).denyPermissions(Manifest.permission.READ_CONTACTS);
		}
	}

	protected static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	protected static int count(Activity a) {
		return list(a).getAdapter() == null ? 0 : list(a).getAdapter().getCount();
	}

	/** The view of row i as the list's adapter makes it. */
	protected static View row(Activity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	protected static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The first view of this type in the tree (for screens built in code). */
	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The phone's address book (the contacts provider) as a test fills it. */
	public static class AddressBook extends ContentProvider {
		static final List<String[]> rows = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS)
					!= PackageManager.PERMISSION_GRANTED) {
				throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] r : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? r[1]
							: projection[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? r[0] : null;
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
