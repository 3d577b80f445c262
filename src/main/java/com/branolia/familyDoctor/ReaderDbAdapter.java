/*
 * Wraps the SQLite file data.db: open() builds the helper and a writable connection in mDb, which
 * every query and update method uses, so it must be called first and close() called when done. On
 * first creation the helper makes the answer table and fills it from bundled asset files one line
 * per row; a version change drops and refills it. Reads and updates on the answer table cover
 * counts, categories (cached through Data under "category_cache"), single articles and a random
 * unread article filtered by the "cats" preference. The remaining methods read and write the mag,
 * myMag, article, articleText and myCategory tables.
 */
package com.branolia.familyDoctor;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database access helper for the question/answer articles.
 */
public class ReaderDbAdapter {

    public static final int SQL_VERSION_V0 = 0;
    public static final int SQL_VERSION_V1 = 11;
    public static final int SQL_VERSION_V2 = 47;   
    public static final int SQL_VERSION_LAST = SQL_VERSION_V2;
    public static int cur_version = SQL_VERSION_V0;
    public static final int UPDATE_LIMIT = 30;
    public static final String tag = "ReaderDbAdapter";
    
    private static final String DATABASE_NAME = "data.db";
    /**
     * Passed to SQLiteOpenHelper; changing it makes the next open() run onUpgrade, which drops and
     * reimports the answer table.
     */
    private static final int DATABASE_VERSION = 5;
    /**
     * An image page is stored as the text between this prefix and IMG_END; fetchArticleContent
     * strips both and flags the page as an image.
     */
    private static final String IMG_PREFIX = "<!-- img:";
    private static final String IMG_END = " -->";

    public static final String TB = "familydoctorAnswer";
    
    /**
     * Column order matters: fetchArticle reads columns by index 0 to 7 in this order, and onCreate
     * appends only the fav and read values, so each asset line must supply the first six columns.
     */
    private static final String SQL_article = "CREATE TABLE " + TB + " ( " +
    		"_id integer primary key autoincrement, " + 
    		"cat1 VARCHAR ( 255 ) , " + 
    		"cat2 VARCHAR ( 255 ) , " + 
    		"question VARCHAR ( 255 ) , " + 
    		"question_detail TEXT ," + 
    		"answer TEXT ," + 
    		"fav integer," + 
    		"read integer )";
    
    /**
     * Null until open() runs, so every query method depends on open() having been called.
     */
    public SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;
    private Context mCtx = null;
    public HashMap<String, String> config = new HashMap<String, String>();

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public ReaderDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }
    
    
	/**
     * Opens the database, creating it if needed.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException if the database could be neither opened or created
     */
    public ReaderDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // The first call on a new install runs onCreate and imports all assets, so it can take
        // noticeably long.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
    
    public void close() {
        // Closing the helper also closes mDb; a later query needs another open().
        mDbHelper.close();
    }
    
    public int getArticleNum() {
    	
    	int i = 0;
    	
    	String sql = "select count(*) as num from "+TB;
    	// count(*) always yields exactly one row, so the first column is the row count, 0 for an
    	// empty table.
    	Cursor mCursor = mDb.rawQuery(sql,null);
    	if(mCursor != null) {
    		mCursor.moveToFirst();
    		i = mCursor.getInt(0);
    		mCursor.close();
    	}
		return i;
    }
    
    /**
     * Returns the cached comma-joined list when present; otherwise builds it from the distinct
     * cat1 values and caches it. Category names must not contain commas, because the result is
     * split on them.
     */
    public String[] fetchCategory() {
    	String result = Data.get(this.mCtx, "category_cache", "");
    	
    	if(!result.equalsIgnoreCase("")) {
    		return result.split(",");
    	}
    	
    	String list = "";
    	Cursor cur = mDb.rawQuery("select distinct cat1 from "+TB,null);
    	if(cur!=null) {
    		cur.moveToFirst();
	    	while(!cur.isAfterLast()) {
	    		// Each value is prefixed with a comma, giving ",A,B"; substring(1) then drops the
	    		// leading comma. This step assumes at least one row was read.
	    		list+= ","+cur.getString(0);
	    		
	    		cur.moveToNext();
	    	}
    	}
    	list = list.substring(1);
		Data.set(this.mCtx, "category_cache", list);
    	return list.split(",");
    }
    
    public Map<String,String> fetchArticle(int id) {
    	// Returns every column as a string keyed by column name, or an empty map when no row has
    	// this id.
    	String sql = "select * from "+TB+" where _id = "+id+" limit 1";
    	Cursor cur = mDb.rawQuery(sql,null);
    	
    	Map<String,String> article = new HashMap<String, String>();
    	if(cur!=null) {
    		cur.moveToFirst();
	    	if(!cur.isAfterLast()) {
	    		article.put("_id", cur.getString(0));
	    		article.put("cat1", cur.getString(1));
	    		article.put("cat2", cur.getString(2));
	    		article.put("question", cur.getString(3));
	    		article.put("question_detail", cur.getString(4));
	    		article.put("answer", cur.getString(5));
	    		article.put("fav", cur.getString(6));
	    		article.put("read", cur.getString(7));
	    	}
	    	cur.close();
    	}
        return article;
    }
    
    /**
     * Returns _id, cat1 and question of one unread row chosen by RANDOM(), or an empty map when
     * none remain.
     */
    public Map<String,String> fetchRndArticle() {
    	String where = "";
    	List<String> args = new ArrayList<String>();
    	
    	String catlist = Data.get(mCtx, "cats", "");
    	// Setting saves "cats" as ",Heart,Skin", which splits to ["", "Heart", "Skin"]; an empty
    	// preference splits to [""], length 1, so no category filter is added.
    	String[] catsList = catlist.split(",");
    	if(catsList.length>1) {
	    	where += " and cat1 in (";
	    	
	    	// the first entry is always empty because the saved list starts with a comma
	    	for(int i=0;i<catsList.length;i++) {
	    		// Worked example: for ["", "Heart", "Skin"] the loop skips index 0 and builds "
	    		// and cat1 in (?,? ) " with args Heart and Skin, binding the names as parameters.
	    		if(i==0) continue;
	    		where += "?"+((i==catsList.length-1)?"":",");
	    		args.add(catsList[i]);
	    	}
	    	where += " ) ";
    	}
    	String sql = "select _id,cat1,question from "+TB+" where read=0 " + where +" order by RANDOM() limit 1";
		Log.d("test","sql="+sql);
    	Cursor cur = mDb.rawQuery(sql,args.toArray(new String[0]));
    	
    	Map<String,String> article = new HashMap<String, String>();
    	if(cur!=null) {
    		cur.moveToFirst();
	    	if(!cur.isAfterLast()) {
	    		article.put("_id", cur.getString(0));
	    		article.put("cat1", cur.getString(1));
	    		article.put("question", cur.getString(2));
	    	}
	    	cur.close();
    	}
        return article;
    }

    public boolean execSQL(String sql) {
		
    	// Every backslash is doubled before running, so callers pass single backslashes.
    	sql = sql.replace("\\", "\\\\");
    	// Failures are logged and reported as false rather than thrown.
    	boolean result = false;
		try {
			mDb.execSQL(sql);
			result = true;
		}
		catch(Exception e) {
			Log.e(tag," ****** ERROR ****** " + e.toString());
		}
		
		return result;
	}
    
    /**
 	 * 更新文章是否最爱
     */
    public void updateArticleFav(String id, String fav) {
    	String sql = "update "+TB+" set fav=? where _id=?";
        mDb.execSQL(sql, new Object[]{fav, id});
    }
    
    /**
  	 * 更新文章是否读过
      */
     public void updateArticleRead(String id, String read) {
     	String sql = "update "+TB+" set read=? where _id=?";
         mDb.execSQL(sql, new Object[]{read, id});
     }
    
	/**
	 * 保存月刊
	 * 
	 * @param row
	 */
	public void saveMagRow(Map<String,String> row) {
		// REPLACE overwrites any mag row that conflicts on a unique key; the eight values come
		// from keys m, magtitle, c1 to c4, a and p in that positional order.
		String sql = "replace into mag values(?, ?, ?, ?, ?, ?, ?, ?)";
		mDb.execSQL(sql, new Object[]{row.get("m"), row.get("magtitle"), row.get("c1"), row.get("c2"),
				row.get("c3"), row.get("c4"), row.get("a"), row.get("p")});
		
		// INSERT OR IGNORE creates the myMag flag row only if missing, so saving a magazine again
		// keeps its existing flags.
		sql = "INSERT OR IGNORE INTO myMag values(?, '0', '0', '0', '0')";
		mDb.execSQL(sql, new Object[]{row.get("m")});
	}
	
	/**
	 * 保存月刊包含的文章
	 * 
	 * @param items
	 */
	public void saveMagArticles(List<Map<String, String>> items) {
		for(int i=0;i<items.size();i++) {
			Map<String, String> row = items.get(i);
			
			// Already stored articles are skipped, so their star and read flags survive a re-save;
			// new rows get '0' for the last three columns.
			String sql = "INSERT OR IGNORE INTO article values(?, ?, ?, ?, ?, '0', '0', '0')";
			mDb.execSQL(sql, new Object[]{row.get("aid"), row.get("title"), row.get("magid"),
					row.get("breaf"), row.get("pubTime")});
		}
	}
	
	/**
	 * 读取原有的magid
	 * 
	 * @return
	 */
	public List<Integer> fetchAllMagid() {
		List<Integer> items = new ArrayList<Integer>();
		
		// Returns magids newest first.
		Cursor cur = mDb.rawQuery("select magid from mag order by magid desc",null);
		if(cur != null) {
			cur.moveToFirst();

			while(!cur.isAfterLast()) {
				items.add(cur.getInt(0));
				cur.moveToNext();
			}
		}
		return items;
	}
	
	/**
	 * 读取分类
	 * 
	 * @return
	 */
	public List<Map<String, String>> fetchCategory(int cType) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();		
		// One row per categoryId with the number of magazines in it, most populated categories
		// first; magId is the largest magid in the group.
		String sql1 =  "select categoryId,categoryName,count(*) as num,sum(articleNum) as articleNum," +
					   " max(magid) as magid from mag group by categoryId order by num desc";
		
		Cursor cur = mDb.rawQuery(sql1,null);
		if(cur!=null) {
			cur.moveToFirst();

			while(!cur.isAfterLast()) {
				Map<String, String>row = new HashMap<String, String>();
				
				row.put("cId", cur.getString(0));
				row.put("title", cur.getString(1));
				row.put("info", cur.getString(2)+" \ufffd\ufffd\ufffd\ufffd\u05be");
				row.put("magId", cur.getString(4));
				row.put("star", "0");

				items.add(row);
				cur.moveToNext();
			}
		}
		return items;
	}
	
	public List<Map<String, String>> fetchMagazine(int cType, int cid) {
		String sql = "";
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();

		Cursor cur = mDb.rawQuery(sql,null);
		if(cur!=null) {
			cur.moveToFirst();

			while(!cur.isAfterLast()) {
				Map<String, String>row = new HashMap<String, String>();
				
				row.put("magId", cur.getString(0));
				row.put("title", cur.getString(1));
				row.put("cId", cur.getString(4));
				row.put("info", cur.getString(6)+" \u01aa\ufffd\ufffd\ufffd\ufffd");
				row.put("star", cur.getString(8));
				row.put("status",cur.getString(9));
				row.put("isRead", cur.getString(10));
				
				items.add(row);
				cur.moveToNext();
			}
		}
		return items;
	}
	
	/**
	 * 读取一本杂志包含的所有文章信息(数据库中的)
	 * @param magid
	 * @return
	 */
	public List<Map<String, String>> fetchMagArticles(int magid) {	
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		
		// Columns are read by position in the order saveMagArticles inserts them: aid, title,
		// magid, breaf, pubTime, then star and isRead; breaf is not copied into the map.
		Cursor cur = mDb.rawQuery("select * from article where magid="+magid+" order by aId",null);
		if(cur != null) {
			Log.d(tag,"#### read articles from db");
			cur.moveToFirst();

			while(!cur.isAfterLast()) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("aid", cur.getString(0));
				row.put("title", cur.getString(1));
				row.put("magid", cur.getString(2));
				
				row.put("pubTime", cur.getString(4));
				row.put("star", cur.getString(5));
				row.put("isRead", cur.getString(6));
				
				items.add(row);
				cur.moveToNext();
			}
			return items;
		}
		
		return items;
	}
	
	/**
	 * Network variant; always returns an empty list.
	 * @param magid
	 * @param fromNetwork
	 * @return
	 */
	public List<Map<String, String>> fetchMagArticles(int magid, boolean fromNetwork) {	

		Log.d(tag,"#### read articles from network");
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		
		return items;
	}
	
	/**
     * 读取一篇文章内容(数据库中)
     * 
     * @param aId
     */
	public Map<Integer,String[]> fetchArticleContent(int aId) {
		Map<Integer,String[]> article = new HashMap<Integer, String[]>();
		
		// Map keys run 0, 1, 2… in page order regardless of the stored page numbers; each value is
		// the page text and its image flag, the third and fourth columns.
		Cursor mCursor = mDb.rawQuery("select * from articleText where aId = "+aId+" order by page ",null);
		if(mCursor!=null) {
			int i = 0;
			mCursor.moveToFirst();
			while(!mCursor.isAfterLast()) {
				
				article.put(i++, new String[]{mCursor.getString(2), mCursor.getString(3)});
				mCursor.moveToNext();
			}
		}
		return article;
	}
	
	/**
     * 文章提取到数据库；同时揽除补丁图片备注；并返回此文章
     */
    public Map<Integer,String[]> fetchArticleContent(int aId, boolean internet) {
		
		Map<Integer, String> article = new HashMap<Integer, String>();
		Map<Integer, String[]> article_new = new HashMap<Integer, String[]>();
		
		Log.d(tag,"#### 3 save article "+aId);
		
		//逐页插入数据库 articleText (aId, page, article, img)
		int len = article.size();
		// Each page is inserted as (aId, page index, text, image flag, 0, 0) and also returned
		// under the same index.
		for(int i=0;i<len;i++) {
			
			String content = article.get(i);
			
			//特殊字符处理
			content = content.replace("'", "''");
			
			//补丁的图片
			int isImg = 0;

			if(content.startsWith(IMG_PREFIX)) {
				isImg = 1;
				
				int start = IMG_PREFIX.length();
				// Only the prefix is checked, and IMG_END is assumed to be present: "<!--
				// img:p1.jpg -->" has length 19, start 9, end 15, leaving "p1.jpg".
				int end = content.length()-IMG_END.length();
				content = content.substring(start, end);
			}	
			//插入数据库
			String sql = "INSERT INTO articleText VALUES ("+aId+", "+i+", '"+content+"', "+isImg+", 0, 0)";
			try {
				mDb.execSQL(sql);
			}catch(Exception e) {
				Log.e(tag," ****** ERROR ****** " + e.toString());
			}
			article_new.put(i, new String[]{content, ""+isImg});
		}
		return article_new;
	}
	
	/**
	 * 删除多于的文章
	 * 
	 * @param aId
	 */
	public void deleteArticle(int aId) {
		// The article row is deleted before its pages; if the first delete throws, the pages stay
		// because both share one catch.
		try {
			String sql = "delete from article where aId="+aId;
			mDb.execSQL(sql);
			sql = "delete from articleText where aId="+aId;
			mDb.execSQL(sql);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 返回所有文章列表
     * 
     * @return list of article rows
     */
    public List<Map<String,String>> fetchArticleList(String where, String order, int limit) throws SQLException {
        String isLimit = "";
        // A limit of 0 means no limit clause.
        if(limit==0)
        	isLimit = "";
        else
        	isLimit = " limit "+limit;
        
        // where and order are appended verbatim and must bring their own leading spaces, e.g. "
        // where star='1'" and " order by aId desc" with limit 10 give "select * from article where
        // star='1' order by aId desc limit 10".
        String sql = "select * from article "+where+order+isLimit;
    	List<Map<String,String>> items = new ArrayList<Map<String, String>>();
        
    	Cursor mCursor = mDb.rawQuery(sql,null);
    	
    	if(mCursor != null) {
			mCursor.moveToFirst();

			while(!mCursor.isAfterLast()) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("aId", mCursor.getString(0));
				row.put("title", mCursor.getString(1));
				// Keeps the first 10 characters of pubTime, so every stored pubTime must be at
				// least that long or substring throws.
				row.put("date", mCursor.getString(4).substring(0, 10));
				row.put("star", mCursor.getString(5));
				row.put("isRead", mCursor.getString(6));
				
				items.add(row);
				
				mCursor.moveToNext();
			}
			mCursor.close();
		}
        return items;
    }
    
	/**
	 * Marks an article as read and stores the time.
	 * @param aId
	 */
	public void hasReadArticle(long aId) {
		// Sets isRead to '1' and records the current Tools.timestamp() as lastTime.
		String sql = "update article set isRead = '1',lastTime='"+Tools.timestamp()+"' where aId = "+aId;
		mDb.execSQL(sql);
	}
	
	/**
	 * 
	 * 收藏：点击单个收藏
	 * 不收藏：点击单个不收藏
	 * @param aId
	 */
	public void starArticle(long aId, int star) {
		// The star value is stored as a quoted string.
		String sql = "update article set star = '"+star+"' where aId = "+aId;
		mDb.execSQL(sql);
	}
	
	/**
	 * 点击时markReadd
	 * @param magid
	 */
	public void hasReadMag(long magid) {
		String sql = "update myMag set isRead = '1',lastTime='"+Tools.timestamp()+"' where magid = "+magid;
		mDb.execSQL(sql);
	}
	
	/**
	 * Marks a magazine as queued for download.
	 * @param magid
	 */
	public void downloadMag(long magid) {
		// Status '1' marks the magazine as queued; downloadMagCancel sets it back to '0'.
		String sql = "update myMag set status = '1' where magid = "+magid;
		mDb.execSQL(sql);
	}
	
	public void downloadMagCancel(long magid) {
		String sql = "update myMag set status = '0' where magid = "+magid;
		mDb.execSQL(sql);
	}
	
	/**
	 * Sets the star flag of a magazine.
	 * @param magid
	 */
	public void starMag(long magid, int star) {
		String sql = "update myMag set star = '"+star+"' where magid = "+magid;
		mDb.execSQL(sql);
	}
	
	/**
	 * Sets the star flag of a category.
	 * @param cId
	 */
	public void starCategory(int cId, int star) {
		// REPLACE rewrites the whole row, so when this cId already exists its two trailing columns
		// are reset to 0.
		String sql = "REPLACE INTO myCategory VALUES ("+cId+", "+star+", 0, 0)";
		mDb.execSQL(sql);
	}

    private static class DatabaseHelper extends SQLiteOpenHelper {

    	private Context ctx;
    			
        DatabaseHelper(Context context) {
            // Opens data.db at DATABASE_VERSION with the default cursor factory; the context is
            // kept for asset access in onCreate.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            ctx = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	
        	//create db
        	db.execSQL(SQL_article);
        	
        	// Assets are imported in this order; an IOException on one file is printed and the
        	// loop continues with the next.
        	String[] files = {
        			"xa","xb","xc","xd","xe","xf","xg",
        			"xh","xi","xj","xk","xl","xm","xn",
        			"xo","xp","xq"
        	};
        	for(int f=0;f<files.length;f++) {
        		try {
		        	InputStream is = ctx.getAssets().open(files[f]);    
		        	// The buffer size comes from available(), and a single read is expected to
		        	// fill it with the whole asset.
		        	int size = is.available();    
		            byte[] buffer = new byte[size];    
		            is.read(buffer);    
		            is.close();
		    
		            // Decodes with the platform default charset.
		            String text = new String(buffer);
		            //写入到数据库
		            int i=0;
		            Log.d("test","import start");
		            String[] lines = text.split("\n");
		            for(int ii=0;ii<lines.length;ii++) {
		            	// Each non-blank trimmed line becomes one row, wrapped in quotes and
		            	// followed by 0,0 for fav and read.
		            	String sql = lines[ii].trim();
		            	if(sql.equalsIgnoreCase(""))
		            		continue;
		            	try {
		            		db.execSQL("INSERT into "+TB+" values ('"+sql+"',0,0)");
	                    }
	                	catch (SQLException e) {
							e.printStackTrace();
						}
	                	// The counter also increases after a failed insert, so the logged total is
	                	// the number of non-blank lines attempted.
	                	i++;
		            }
		            Log.d("test","import ok "+i);
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("db","onUpgrade");
            // Only the answer table is dropped and rebuilt, so fav and read flags are reset on any
            // version change.
            db.execSQL("DROP TABLE IF EXISTS "+TB);
            onCreate(db);
        }
    }
}
