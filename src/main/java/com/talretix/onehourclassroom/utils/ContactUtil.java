package com.talretix.onehourclassroom.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.talretix.onehourclassroom.model.PhoneContactBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the phone's address book (the contacts provider): one entry a phone number, with the
 * contact's name and the index letter of that name.
 */
public class ContactUtil {
	private final Context context;

	public ContactUtil(Context context) {
		this.context = context;
	}

	/**
	 * The contacts' numbers (digits only, without +86), each once.
	 *
	 * @throws SecurityException when the user has not allowed reading contacts
	 */
	public List<PhoneContactBean> getContacts() {
		List<PhoneContactBean> list = new ArrayList<PhoneContactBean>();
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return list;
		}
		Set<String> seen = new HashSet<String>();
		try {
			while (cursor.moveToNext()) {
				String phone = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("\\D", "");
				if (phone.length() == 13 && phone.startsWith("86")) {
					phone = phone.substring(2);
				}
				if (phone.length() == 0 || !seen.add(phone)) {
					continue;
				}
				PhoneContactBean bean = new PhoneContactBean();
				bean.Phone = phone;
				bean.DisPlayName = TextUtils.isEmpty(cursor.getString(0)) ? phone : cursor.getString(0);
				String letter = CharacterParser.getInstance().getSelling(bean.DisPlayName).substring(0, 1).toUpperCase();
				bean.sortLetters = letter.matches("[A-Z]") ? letter : "#";
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
