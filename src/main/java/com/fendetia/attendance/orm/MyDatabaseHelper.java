/*
 * Process-wide ORMLite helper for people.db, which creates the People table on first open.
 * getHelper is synchronized and keeps the application context, so the singleton never holds an
 * Activity. onUpgrade drops and recreates the table, so raising DATABASE_VERSION erases every
 * stored person. An SQL error in either step is rethrown as RuntimeException.
 */
package com.fendetia.attendance.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fendetia.attendance.People;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库，存人员表 People
 */
public class MyDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "people.db";
	private static final int DATABASE_VERSION = 1;

	private static MyDatabaseHelper instance = null;

	private MyDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized MyDatabaseHelper getHelper(Context context) {
		if (instance == null) {
			instance = new MyDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, People.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Passing true ignores errors, such as a table that does not exist.
			TableUtils.dropTable(connectionSource, People.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}
}
