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

	public zDataBaseHelper(Context context) {
		mCtx = context;
	}

	/**
	 * 由 assets 建立 data.db (与主界面首次运行的导入相同)
	 */
	public void createDataBase() throws IOException {
		new ReaderDbAdapter(mCtx).open().close();
	}

	/**
	 * 打开已建立的 data.db; 尚未建立时抛出 SQLException
	 */
	public void openDataBase() throws SQLException {
		if (!mCtx.getDatabasePath(DATABASE_NAME).exists())
			throw new SQLException(DATABASE_NAME + " has not been created");
		mAdapter = new ReaderDbAdapter(mCtx).open();
	}

	public int getArticleNum() {
		return mAdapter.getArticleNum();
	}

	public void close() {
		if (mAdapter != null)
			mAdapter.close();
	}
}
