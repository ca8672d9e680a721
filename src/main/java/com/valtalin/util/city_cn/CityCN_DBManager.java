/*
 * openDatabase copies the raw resource once and then opens the copy. getDatabase and closeDatabase
 * act on whatever it opened, so openDatabase has to come first.
 */
package com.valtalin.util.city_cn;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valtalin.tingxiebao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Copies the bundled city database (res/raw/city) to the app's databases folder and opens it.
 */
public class CityCN_DBManager {
	private Context mContext;
	private SQLiteDatabase mDatabase;

	public CityCN_DBManager(Context context) {
		mContext = context;
	}

	public void openDatabase() {
		File dbFile = mContext.getDatabasePath("city.db");
		try {
			// An existing copy is always reused, so a changed raw resource never replaces it.
			if (!dbFile.exists()) {
				dbFile.getParentFile().mkdirs();
				InputStream is = mContext.getResources().openRawResource(R.raw.city);
				FileOutputStream fos = new FileOutputStream(dbFile);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			// If anything above throws, mDatabase stays null and getDatabase returns null.
			mDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	public void closeDatabase() {
		if (mDatabase != null) {
			mDatabase.close();
		}
	}
}
