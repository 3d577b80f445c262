/*
 * Settings screen that loads the notification flag, reminder hour and minute, and chosen
 * categories from Data, and shows them in a checkbox, a TimePicker and a two-column grid of
 * category checkboxes built from ReaderDbAdapter.fetchCategory. Saving writes everything back,
 * reschedules alarms through alarmreceiver.setAlarms and closes the screen. The adapter opened in
 * onCreate is closed in onDestroy.
 */
package com.branolia.familyDoctor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TimePicker;

public class Setting extends Activity {
	private ReaderDbAdapter mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		//获取当前设置
		String tongzhi = Data.get(this,"tongzhi","1");
		String cats = Data.get(this,"cats","");
		
		Log.d("test","cats="+cats);
		
		String shi = Data.get(this,"shi",Data.HOUR);
		String fen = Data.get(this,"fen",Data.MINUTE);
		
		//保存按钮
		Button bt = (Button)findViewById(R.id.save);
		bt.setOnClickListener(new View.OnClickListener() {  
        	public void onClick(View v) { 
        		saveSetting();
        	}
		});
		
		//选中启用通知
		CheckBox cb = (CheckBox)findViewById(R.id.tongzhi);
		cb.setChecked(tongzhi.equalsIgnoreCase("1"));
		
		//选时间
		TimePicker tp = (TimePicker)findViewById(R.id.shijian);
		// The stored strings must parse as integers; the defaults are Data.HOUR and Data.MINUTE.
		tp.setCurrentHour(Integer.valueOf(shi));
		tp.setCurrentMinute(Integer.valueOf(fen));
		
		mDbHelper = new ReaderDbAdapter(this);
        mDbHelper.open();
        
        //选分类
        String[] items = mDbHelper.fetchCategory();
        TableLayout tl = (TableLayout) findViewById(R.id.checkList);
        TableRow tr = new TableRow(this);
        
        String[] catsList = cats.split(",");
        
        for (int i = 0; i < items.length; i++) {
            // A new row starts at every even index, giving two checkboxes per row.
            if(i%2==0) {
            	tr = new TableRow(this);
            	tl.addView(tr);
            }
            
            CheckBox cb1 = new CheckBox(this);
            cb1.setText(items[i]);
            
            // A one-element split means the saved string was empty, so every category starts
            // checked; otherwise only names found in the saved list, compared case-insensitively,
            // are checked.
            if(catsList.length==1 || hasCategory(catsList,items[i])) {
            	cb1.setChecked(true);
            }
            tr.addView(cb1);
        }
        
	}
	
	private boolean hasCategory(String[] cats, String cat) {
		for(int i=0;i<cats.length;i++) {
			if(cat.equalsIgnoreCase(cats[i]))
				return true;
		}
		return false;
	}

	/**
	 * 保存设置
	 */
	private void saveSetting()
	{
		//选中启用通知
		CheckBox cb = (CheckBox)findViewById(R.id.tongzhi);
		String tongzhi = cb.isChecked() ? "1" : "0";
		Data.set(this,"tongzhi",tongzhi);
		
		//选时间
		TimePicker tp = (TimePicker)findViewById(R.id.shijian);
		int h = tp.getCurrentHour();
		int m = tp.getCurrentMinute();
		
		Data.set(this,"shi",""+h);
		Data.set(this,"fen",""+m);
		
		Log.d("test","h="+h+" m="+m);
		
		TableLayout tl = (TableLayout) findViewById(R.id.checkList);
		String results = "";
		// Assumes every table child is a TableRow holding only CheckBoxes; the result has a
		// leading comma, e.g. ",Heart,Skin", which fetchRndArticle skips.
		for (int i = 0; i < tl.getChildCount(); i++) {
			TableRow row = (TableRow) tl.getChildAt(i);
	        for (int j = 0; j < row.getChildCount(); j++) {
	        	CheckBox box = (CheckBox) row.getChildAt(j);
	            if (box.isChecked())
	            	results = results + "," + box.getText();
	        }
		}
		
		// When no box is checked this saves "", which both this screen and fetchRndArticle treat
		// as all categories.
		Data.set(this,"cats",results);

        //重新设置各个闹铃
        alarmreceiver.setAlarms(this);
        
		finish();
	}
	
	
	@Override
    protected void onDestroy() {
		mDbHelper.close();
        super.onDestroy();
    }

}
