/*
 * Loads every row of the address table through the content resolver and copies each column into an
 * NDAddressModel by column name. The constructor keeps nothing, so only the context given to
 * isAddressData is used.
 */
package com.zalbezo.needs.logic.db;

import android.content.Context;
import android.database.Cursor;

import com.zalbezo.needs.logic.Model.NDAddressModel;
import com.zalbezo.needs.logic.db.DBCommon.AddressColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the address table through the content provider.
 */
public class AddressDBHandle {

	public AddressDBHandle(Context context) {
	}

	/**
	 * All rows of the address table; an empty list when it has none, null when the table could
	 * not be read.
	 */
	public List<NDAddressModel> isAddressData(Context context) {
		// No selection and no sort order: all rows, in the provider's default order.
		Cursor c = context.getContentResolver().query(AddressColumns.CONTENT_URI_ADDRESS,
				AddressColumns.projects, null, null, null);
		if (c == null) {
			return null;
		}
		List<NDAddressModel> list = new ArrayList<NDAddressModel>();
		try {
			while (c.moveToNext()) {
				NDAddressModel m = new NDAddressModel();
				m.id = c.getInt(c.getColumnIndex(AddressColumns.ID));
				m.name = c.getString(c.getColumnIndex(AddressColumns.NAME));
				m.subname = c.getString(c.getColumnIndex(AddressColumns.SUBNAME));
				m.pid = c.getInt(c.getColumnIndex(AddressColumns.PID));
				m.type = c.getString(c.getColumnIndex(AddressColumns.TYPE));
				m.pinyin = c.getString(c.getColumnIndex(AddressColumns.PINYIN));
				m.areano = c.getInt(c.getColumnIndex(AddressColumns.AREANO));
				m.od = c.getInt(c.getColumnIndex(AddressColumns.OD));
				list.add(m);
			}
		} finally {
			// The cursor is closed in finally, so it is freed even when a column read throws.
			c.close();
		}
		return list;
	}
}
