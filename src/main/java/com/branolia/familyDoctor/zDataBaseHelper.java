/*
 * Wraps ReaderDbAdapter for data.db. createDataBase builds the file, openDataBase keeps an adapter
 * open after checking that the file exists, and getArticleNum reads through that adapter. Once
 * close sets the flag, later opens and counts throw SQLException; the methods are synchronized, so
 * a close from the UI thread never interleaves with use from the import thread.
 */
package com.branolia.familyDoctor;

import android.content.Context;
import android.database.SQLException;

import java.io.IOException;

/**
 * zCopyOfFamilyDoctorQAActivity 用的 data.db 助手; 建表与导入都交给 ReaderDbAdapter
 */
public class zDataBaseHelper {
	private static final String DATABASE_NAME = "data.db";
	private Context mCtx;
	private ReaderDbAdapter mAdapter;
	private boolean mClosed; // 界面已销毁: 导入线程不再打开或使用数据库

	public zDataBaseHelper(Context context) {
		mCtx = context;
	}

	/**
	 * 由 assets 建立 data.db (与主界面首次运行的导入相同)
	 */
	public void createDataBase() throws IOException {
		// Opening the adapter is what builds and fills the database; it is closed at once because
		// only the file is needed.
		new ReaderDbAdapter(mCtx).open().close();
	}

	/**
	 * 打开已建立的 data.db; 尚未建立或已 close 时抛出 SQLException
	 */
	public synchronized void openDataBase() throws SQLException {
		if (mClosed)
			throw new SQLException(DATABASE_NAME + " helper is closed");
		if (!mCtx.getDatabasePath(DATABASE_NAME).exists())
			throw new SQLException(DATABASE_NAME + " has not been created");
		mAdapter = new ReaderDbAdapter(mCtx).open();
	}

	public synchronized int getArticleNum() {
		if (mClosed)
			throw new SQLException(DATABASE_NAME + " helper is closed");
		return mAdapter.getArticleNum();
	}

	public synchronized void close() {
		mClosed = true;
		if (mAdapter != null)
			mAdapter.close();
	}
}
