/*
 * Main search screen over the familydoctorAnswer table. On first launch, or when the database
 * reports zero articles, checkImported opens the database on a worker thread behind a
 * non-cancelable progress dialog and records "dataLoaded"; otherwise the article count is shown.
 * The category and search buttons lead to doSearch, which converts the keyword with Data.J or
 * Data.F by package name and hands it to showSearchResult. That method runs a parameterised query,
 * fills the list, and opens Article for a tapped row with its id and title. Worker threads report
 * through handler h, which reposts each message to an EventHandler on the main looper.
 */
package com.branolia.familyDoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FamilyDoctorQAActivity extends Activity {
	/**
	 * Same preferences file name as Data.FILE, so both classes read and write one store.
	 */
	private static final String FILE = "setting";
	private ReaderDbAdapter mDbHelper;
	private EditText searchText;
	private Button search;
	private Button category;
	/**
	 * Assigned only in checkImported; both worker threads post their messages through it.
	 */
	private Handler h; // 事件传递,主线程与子线程之间相互传递消息

	ProgressDialog myDialog;
	
	private int articleNum = 0;
	/**
	 * Labels loaded in onCreate; they serve as button text and also let showSearchResult recognise
	 * the three pseudo categories by text.
	 */
	private String defaultCategory = "";
	private String favCategory = "";
	private String readCategory = "";
	private LinearLayout TipsLayout;
	
	private String S(int id)
	{
		return (String) this.getResources().getText(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		String country = this.getResources().getConfiguration().locale
				.getCountry();
		String locale = Locale.getDefault().getLanguage();
		Log.d("test", locale + "-" + country);
		
		if (country.equalsIgnoreCase("CN"))
		{
			
		}
		
		defaultCategory = S(R.string.all_cat);
		favCategory = S(R.string.fav_cat);
		readCategory = S(R.string.read_cat);
		TextView Tips = (TextView) findViewById(R.id.statsText);
		Tips.setText(S(R.string.do_search));
		// The flag is checked first; even with the flag set, an empty table sends the screen back
		// through the import path.
		if (get("dataLoaded", "0").equalsIgnoreCase("0")) {
			checkImported();
		} else {
			// On this branch the helper is opened on the main thread; on the import branch
			// articleThread assigns it instead.
			mDbHelper = new ReaderDbAdapter(this);
			mDbHelper.open();
			articleNum = mDbHelper.getArticleNum();
			if (articleNum == 0)
				checkImported();
			else {
				String tip = S(R.string.do_s1) + articleNum + S(R.string.do_s2);
				Tips.setText(tip);
			}
			Log.d("test", "Num:" + articleNum);
		}

		searchText = (EditText) findViewById(R.id.searchText);
		search = (Button) findViewById(R.id.search);
		category = (Button) findViewById(R.id.category);
		TipsLayout = (LinearLayout) findViewById(R.id.stats);
		search.setText(S(R.string.search));
		category.setText(defaultCategory);
		category.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSelectCategory();

			}
		});
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSearch();

			}
		});

		// Any extras on the launching intent are forwarded unchanged to Article, so a launch
		// carrying id and title opens that record straight away.
		Intent receiveIntent = this.getIntent();
		if (receiveIntent != null) {
			if (receiveIntent.getExtras()!=null)
			{
				Intent i = new Intent(FamilyDoctorQAActivity.this, Article.class);

				i.putExtras(receiveIntent.getExtras());

				startActivityForResult(i, 1);
			}	
		}
		alarmreceiver.clearNotifications(this);
		alarmreceiver.setAlarms(this);
		MobclickAgent.updateOnlineConfig(this);
	}

	/**
	 * Returns its argument unchanged; category labels pass through it.
	 */
	private String UIStr(String s) {
		return s;
	}

	/**
	 * Returns its argument unchanged; category and keyword values pass through it before being
	 * bound as query arguments.
	 */
	private String Search(String s) {
		return s;
	}

	private void doSelectCategory() {
		Log.d("test", "doSelectCategory");
		// The dialog lists the three fixed labels first and then every database category, so the
		// tapped index maps directly into itemList.
		final String[] items = mDbHelper.fetchCategory();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.S(R.string.do_select_cat));
		String[] itemList = new String[items.length + 3];
		int i = 0;
		itemList[i++] = defaultCategory;
		itemList[i++] = favCategory;
		itemList[i++] = readCategory;
		for (String s : items) {
			itemList[i++] = UIStr(s);
		}

		builder.setItems(itemList,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// doSearch reads the category back from this button text, so the label
						// shown is also the query key.
						category.setText(UIStr(itemList[item]));
						MobclickAgent.onEvent(FamilyDoctorQAActivity.this, "category");
						doSearch();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showNoResult() {
		TipsLayout.setVisibility(View.VISIBLE);
		TextView Tips = (TextView) findViewById(R.id.statsText);
		Tips.setText(S(R.string.no_result));

	}

	private void showSearchResult(final String sc, String sk) {
		// The tips panel is hidden for every search and shown again by showNoResult when the count
		// is zero.
		TipsLayout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		Log.d("test", "doSearch " + sc + " " + sk);
		// Column order matters: the item click reads index 1 as question and index 2 as _id, and
		// only the first two columns map onto R.id.cat and R.id.title; _id must be selected
		// because CursorAdapter requires it.
		String[] fields = { "cat1", "question", "_id" };
		String where = "";
		// 查询参数，与 where 中的 ? 依次对应
		List<String> args = new ArrayList<String>();
		// Example: category "X" with keyword "k" gives " cat1 = ?  and  ( question like ? or
		// question_detail like ? or answer like ? ) " with args [X, %k%, %k%, %k%]; each add
		// follows its ? in order.
		if (sc.equalsIgnoreCase(defaultCategory))
		{
		}
		else if (sc.equalsIgnoreCase(favCategory)) {
			where = " fav='1' ";
		} else if (sc.equalsIgnoreCase(readCategory)) {
			where = " read='1' ";
		} else {
			where = " cat1 = ? ";
			args.add(Search(sc));
		}
		// An empty keyword adds no text filter; with the all-categories label as well, the where
		// clause stays empty and every row is returned.
		if (!sk.equalsIgnoreCase("")) {
			if (!where.equalsIgnoreCase(""))
				where += " and ";
			where += " ( question like ? ";
			args.add("%" + Search(sk) + "%");
			where += " or question_detail like ? ";
			args.add("%" + Search(sk) + "%");
			where += " or answer like ? ) ";
			args.add("%" + Search(sk) + "%");
		}

		// Queries the helper's mDb field directly, newest _id first.
		Cursor data = mDbHelper.mDb.query("familydoctorAnswer", fields, where,
				args.toArray(new String[0]), null, null, " _id desc");
		CursorAdapter dataSource = new SimpleCursorAdapter(this, R.layout.row,
				data, fields, new int[] { R.id.cat, R.id.title });
		int num = dataSource.getCount();
		TextView tv = (TextView) findViewById(R.id.resultNum);
		tv.setText(S(R.string.result_s1) + " " + num + " " + S(R.string.result_s2));
		tv.setBackgroundColor(Color.DKGRAY);
		if (num == 0) {
			showNoResult();
		}

		ListView lv = (ListView) findViewById(R.id.resultList);
		// changeCursor(null) closes the previous search's cursor before the new adapter replaces
		// it.
		if (lv.getAdapter() != null) // 关闭上一次搜索的游标
			((CursorAdapter) lv.getAdapter()).changeCursor(null);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent i = new Intent(FamilyDoctorQAActivity.this,
						Article.class);
				Bundle mybundle = new Bundle();

				CursorAdapter adapter = (CursorAdapter) parent.getAdapter();

				// 处理当前选中数据
				SQLiteCursor cursor = (SQLiteCursor) adapter.getItem(position);
				mybundle.putInt("id", cursor.getInt(2));
				mybundle.putString("title", cursor.getString(1));

				i.putExtras(mybundle);

				startActivityForResult(i, 1);

			}
		});
		lv.setAdapter(dataSource);
	}

	private void doSearch() {

		String sc = (String) category.getText();
		String sk = searchText.getText().toString();

		PackageInfo info = Tools.getPackageInfo(this);
		// The keyword goes through Data.J for this exact package name and through Data.F for any
		// other package.
		if (info.packageName.equalsIgnoreCase("com.branolia.familyDoctor"))
			sk = Data.J(sk);
		else
			sk = Data.F(sk);
		showSearchResult(sc, sk);
		MobclickAgent.onEvent(this, "search");
	}

	/**
	 * 该类用以接收后台子线程及时传递数据给主线程从而在Handler中不断更新ProgressDialog
	 * 
	 */
	public class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// indicatorThread keeps posting for about 44 seconds, possibly after the dialog is
				// dismissed; this check drops those late updates.
				if (myDialog != null && myDialog.isShowing())
					myDialog.setProgress(msg.arg1); // 主线程更新Dialog
				break;
			case 2:
				if (myDialog != null && myDialog.isShowing())

					myDialog.dismiss();
				Toast
						.makeText(getApplicationContext(),
								S(R.string.first_run_ok), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 线程内部类，检测读取数据子线程
	 * 
	 */
	class articleThread extends Thread { // 该子线程大致用於通知新建数据表完毕
		public void run() {
			// Closes any helper already open before a new one is opened on this worker thread.
			if (mDbHelper != null)
				mDbHelper.close();
			mDbHelper = new ReaderDbAdapter(FamilyDoctorQAActivity.this);
			mDbHelper.open();
			set("dataLoaded", "1");
			Message m = new Message();
			m.what = 2;
			h.sendMessage(m);
		}
	}

	/**
	 * 线程内部类，负责进度条显示
	 * 
	 */
	class indicatorThread extends Thread { // 该子线程负责进程对话框的进度变化
		public void run() {

			// Ninety-six steps, i from 0 to 95, against a maximum of 100; sleeps are 50 × 200 ms +
			// 30 × 500 ms + 13 × 1000 ms + 3 × 2000 ms, 44 seconds in total.
			for (int i = 0; i < 96; i++) {
				try {

					Message m = new Message();
					m.what = 1;
					m.arg1 = i;
					h.sendMessage(m);
					sleep((i < 50 ? 200 : (i < 80 ? 500 : (i < 93 ? 1000 : 2000))));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void checkImported() {
		/**
		 * 通过Message由子线程向Handler发送信息
		 */
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 由这里的消息处理函数达到子线程到主线程之间的通信
				EventHandler ha = new EventHandler(Looper.getMainLooper());
				Message mm = ha.obtainMessage(msg.what, msg.arg1, msg.arg2,
						msg.obj);
				ha.sendMessage(mm);
			}
		};
		/**
		 * 初始化进度条
		 */
		myDialog = new ProgressDialog(FamilyDoctorQAActivity.this);
		myDialog.setTitle(S(R.string.first_run));
		myDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled; message 2 from articleThread is what dismisses it.
		myDialog.setCancelable(false);
		myDialog.setProgress(0);// 进度条的当前位置
		myDialog.setMax(100);// 进度条的最大刻度
		myDialog.show(); // 显示进度条对话框
		/**
		 * 开启进度条线程及其相关配套线程
		 */
		new articleThread().start();
		// Both threads run unsynchronised; the dialog closes on articleThread's message 2 whatever
		// progress indicatorThread has reached.
		new indicatorThread().start();
	}

	public static String get(Activity activity, String key, String defaultValue) {
		SharedPreferences sp = activity.getSharedPreferences(FILE,
				Activity.MODE_PRIVATE);
		return sp.getString(key, defaultValue);

	}

	private String get(String key, String defaultValue) {
		return get(this, key, defaultValue);
	}

	public static void set(Activity activity, String key, String value) {
		SharedPreferences sp = activity.getSharedPreferences(FILE,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(key, value);
		e.commit();

	}

	private void set(String key, String value) {
		set(this, key, value);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time before it shows; ids 0 to 3 match the branches
		// in onMenuItemSelected.
		menu.clear();
		menu.add(Menu.NONE, 0, Menu.NONE,this.getResources().getString(R.string.rate)).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(Menu.NONE, 1, Menu.NONE,this.getResources().getString(R.string.other_version)).setIcon(android.R.drawable.ic_menu_add);
		menu.add(Menu.NONE, 2, Menu.NONE,this.getResources().getString(R.string.menu_see_more)).setIcon(android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, 3, Menu.NONE,this.getResources().getString(R.string.setting)).setIcon(android.R.drawable.ic_menu_help);
				
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == 0) {
			MobclickAgent.onEvent(this, "rate");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			PackageInfo info = Tools.getPackageInfo(this);
			// Opens the market page of this app's own package name.
			intent.setData(Uri.parse("market://details?id="+ info.packageName));
			startActivity(intent);

		} else if (item.getItemId() == 1) {
			MobclickAgent.onEvent(this, "rate");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id="+ this.getResources().getText(R.string.other_package)));
			startActivity(intent);

		}
		else if (item.getItemId() == 2) {
			MobclickAgent.onEvent(this, "help");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=exampledev+developer"));
			startActivity(intent);

		}
		else if (item.getItemId() == 3) {			
			Intent i = new Intent(FamilyDoctorQAActivity.this,
					Setting.class);			
			startActivityForResult(i, 1);

		}
		return super.onMenuItemSelected(featureId, item);
	}

	
	@Override
	protected void onPause() {
		
		super.onPause();       
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		
		super.onResume();        
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// Closes the helper, whether it was opened in onCreate or by articleThread.
		mDbHelper.close();
		super.onDestroy();
	}

}
