/*
 * Opens the bundled article database on start and, when opening throws SQLException, builds it on
 * a worker thread behind a modal progress dialog. Two threads start together: articleThread
 * creates and reopens the database, then sends message 2; indicatorThread sends message 1 with
 * values 0 to 95 every 50 ms, independent of the real work. Both post to handler, which forwards
 * each message to an EventHandler on the main looper, where the dialog is updated or dismissed.
 * Static get and set wrap the private "setting" preferences file.
 */
package com.branolia.familyDoctor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.io.IOException;

public class zCopyOfFamilyDoctorQAActivity extends Activity{
	private static final String FILE = "setting";
	private zDataBaseHelper mDbHelper;
	private Handler handler;
	ProgressDialog myDialog;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        mDbHelper = new zDataBaseHelper(this);
        
        try {
        	mDbHelper.openDataBase();
			Log.d("test","Num:" + mDbHelper.getArticleNum());
		} catch (SQLException e) {
			e.printStackTrace();
			checkImported();
		}
    }
    
    private void checkImported(){
    	// Must be assigned before the threads start, since both send through it; it copies what,
    	// arg1, arg2 and obj into a new message for the main-looper handler.
    	handler = new Handler(){
    		@Override    	   	
    		public void handleMessage(Message msg) {
    		    EventHandler eventHandler = new EventHandler(Looper.getMainLooper());
    		    Message message = eventHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
    		    eventHandler.sendMessage(message);
    		}
    	};
    	
    	
    	myDialog = new ProgressDialog(this);
    	myDialog.setTitle("\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd\u04bb\ufffd\ufffd\u02b9\ufffd\u00f3\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\u0763\ufffd\ufffd\ufffd\ufffd\u053a\ufffd...");
    	myDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	// Not cancelable, so only message 2 closes the dialog.
    	myDialog.setCancelable(false);
    	myDialog.setProgress(0);
    	myDialog.setMax(100);
    	myDialog.show();    	
    	new articleThread().start();
    	new indicatorThread().start();    	
    }
    
    public static String get(Activity activity,String key,String def){
    	SharedPreferences sp = activity.getSharedPreferences(FILE, MODE_PRIVATE);    	
        return sp.getString(key, def);
    }
    
    private String get(String key,String def){
    	return get(this,key,def);
    }
    
    public static void set( Activity activity,String key,String value ){
        SharedPreferences sp = activity.getSharedPreferences(FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value );
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }    
    
    private void set( String key,String value ){
    	set( this,key,value );
    }
    
    @Override
    protected void onDestroy() {   
        mDbHelper.close();
        super.onDestroy();
    }
    
    //在主线程中处理进度消息
  	public class EventHandler extends Handler{

  		public EventHandler(Looper L)
  		{
  			super(L);
  		}
  		
    	@Override
  		public void handleMessage(Message msg) {	
	  		// Message 1 carries the progress value in arg1; message 2 marks the end of loading.
	  		switch(msg.what){	  		
	        	case 1:	        
	        		myDialog.setProgress(msg.arg1);
	        		break;
	        	case 2:
	            	if (myDialog != null && myDialog.isShowing()) {
	            		myDialog.dismiss();
	            	}
	            	Toast.makeText(getApplicationContext(), "test 2", Toast.LENGTH_SHORT).show();
	            	break;
	            default:
	            	break;
	  		}
  		}
  	}    
    
    class articleThread extends Thread {
    	public void run(){
    		try {
    			mDbHelper.createDataBase();
    		} catch (IOException ioe) {
    			// An IOException becomes an Error, which ends this thread before the flag is set
    			// or message 2 is sent.
    			throw new Error("Unable to create database");
    		}    		
    		set("dataLoaded","1");  		
    		try {
    			mDbHelper.openDataBase();
    			Log.d("test","init Num:" + mDbHelper.getArticleNum());
    		} catch (SQLException e) {
    			e.printStackTrace();
    		} 
    		
    		Message m=new Message();
    			m.what=2;
    			handler.sendMessage(m);
    	}
    };
    
    class indicatorThread extends Thread{
    	public void run(){
    		 // 96 steps at 50 ms each take about 4.8 seconds.
    		 for(int i=0;i<96;i++){
    			   try {
    				    Message m=new Message();
    		        	m.what=1;
    		        	m.arg1 = i;
    		        	handler.sendMessage(m);		        	
    		        	sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    		    }
    	}
    };
}
