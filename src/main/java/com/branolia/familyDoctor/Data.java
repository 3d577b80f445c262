/*
 * Static helpers: string get and set over the private "setting" SharedPreferences, which is the
 * same file name FamilyDoctorQAActivity uses, a day number from the current calendar, one
 * '|'-separated field from a per-month asset, and F and J, which pass a string through two
 * com.lormevel.jero converters in opposite orders.
 */
package com.branolia.familyDoctor;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormevel.jero.ConvertInto;
import com.lormevel.jero.ConvertIntoFDao;
import com.lormevel.jero.ConvertIntoJDao;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

public class Data {	
	private static final String FILE = "setting";
	
	
	static public String get(Context context,String key,String defaultValue)
	{
		SharedPreferences sp=context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}
	static public void set(Context context,String key,String value)
	{
		SharedPreferences sp=context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e=sp.edit();
		e.putString(key, value);
		// commit writes synchronously; its boolean result is ignored.
		e.commit();
		
	}

	/**
	 * 提醒时间 11:30
	 */
	public static final String HOUR = "11";
	public static final String MINUTE = "30";
	public static final String ACTION = "callFromAlarm";
	/**
	 * 本函数返回今天的ID,ID=(年*12+月)*31+日
	 * @return:Today's ID
	 */
	public static int getDayID()
	{
		Calendar	c=Calendar.getInstance();
		int	m=c.get(Calendar.MONTH);
		int d=c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH runs 0..11 and the day 1..31, so each month gets a block of 31 ids
		// whatever its length; ids rise over time but skip values after short months.
		int	id=(c.get(Calendar.YEAR)*12+m)*31+d;
		return id;
	}
	/**
	 * 读取 月份/index.htm，以'|'分割后返回第day项
	 */
	public static String getDateCounter(Context ctx,int month,int day)
	{		
		String file=month+"/index.htm";
		String text="0,0,0";
		try
		{
			InputStream is = ctx.getAssets().open(file);
			// The buffer is sized from available() and filled by one read; the bytes are decoded
			// with the platform default charset.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			text = new String(buffer);
			// day is 1-based, so day 1 returns field 0; only IOException is caught, so a day past
			// the last field throws out of the method, while a missing asset leaves "0,0,0".
			text=text.split("\\|")[day-1];
		}
		catch(IOException e) {}
		
		return text;
	}
	public static String F(String jian) {
		
		// getIndex on the JDao converter yields a list that getString on the FDao converter turns
		// back into text; J below runs the same steps with the two converters swapped.
		ConvertInto conI=new ConvertIntoJDao();
		List<String> list = conI.getIndex(jian);
		ConvertInto con = new ConvertIntoFDao();
		String word = con.getString(list);
		return word;	
	}
	public static String J(String fan) {
		
		ConvertInto conI=new ConvertIntoFDao();
		List<String> list = conI.getIndex(fan);
		ConvertInto con = new ConvertIntoJDao();
		String word = con.getString(list);
		return word;	
	}
	
}
