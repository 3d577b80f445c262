/*
 * Shows one question-and-answer record. onCreate reads the record id and title from the launching
 * intent's extras, loads the row through ReaderDbAdapter, turns its HTML line breaks into plain
 * text, and wires the share, favourite and zoom controls. The helper opened in onCreate is shared
 * by the click listeners and closed in onDestroy. The article map is the in-memory copy that the
 * favourite toggle keeps in step with the database. Font size is read and written through
 * FamilyDoctorQAActivity.get and set, so a change here carries over to the next article opened.
 */
package com.branolia.familyDoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;

import java.util.Map;

public class Article extends Activity {
	private ReaderDbAdapter mDbHelper;
	/**
	 * Used only when no "fontSize" preference exists yet; setFontSize writes the current value
	 * back as a decimal string.
	 */
	private int fontSize=14;	
	private TextView questionText,answerText;
	/**
	 * Row loaded by fetchArticle; the code reads the keys question, question_detail, answer, fav
	 * and _id from it.
	 */
	Map<String, String> article;
	private AdView adView;
	private String S(int id)
	{
		return (String) this.getResources().getText(id);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article);
		// The extras must be present; a missing "id" key yields 0 from Bundle.getInt.
		Bundle receiveBundle = this.getIntent().getExtras();
		int id=receiveBundle.getInt("id");
		String title=receiveBundle.getString("title");
		
		// The default passed in is the current field as a string, so the first run decodes "14".
		fontSize=Integer.decode(FamilyDoctorQAActivity.get(this, "fontSize", ""+fontSize));
		Log.d("test", "font size:"+fontSize);

		mDbHelper = new ReaderDbAdapter(this);
		mDbHelper.open();
		article=mDbHelper.fetchArticle(id);
		
		questionText=(TextView)findViewById(R.id.question_detail);
		// The trailing <br> is stripped before the general replacement so it does not become a
		// trailing newline, e.g. "a<br>b<br>" becomes "a<br>b" and then "a\nb".
		String question=article.get("question_detail").replaceAll("<br>$", "");
		questionText.setText(question.replaceAll("<br>", "\n"));
		
		answerText=(TextView)findViewById(R.id.answer);
		// Every run of four spaces starts a new line and keeps its indent, e.g. "x    y" becomes
		// "x\n    y"; the five-space prefix at the setText call indents the first paragraph the
		// same way.
		String answer=article.get("answer").replaceAll("    ", "\n    ");
		answer=answer.replaceAll("<br>$", "");
		answer=answer.replaceAll("<br>", "\n");
		answerText.setText("     "+answer);

		answerText.setLineSpacing(1.1f, 1.1f);
		questionText.setLineSpacing(1.1f, 1.1f);
				
		TextView tv=(TextView)findViewById(R.id.question);
		tv.setText(title);			
		
		tv=(TextView)findViewById(R.id.answerTitle);
		tv.setText(S(R.string.doc_answer));
		
		MobclickAgent.onEvent(this, "view");
		//ads
		String switcher="admob";
		String domob_percent="100";
		// If reading the remote config params throws, the defaults "admob" and "100" stay in
		// force.
		try {
			switcher=MobclickAgent.getConfigParams(this, "ad2");
			domob_percent=MobclickAgent.getConfigParams(this, "domob_percent2");
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		String ad;
		if (switcher.equalsIgnoreCase("admob"))
		{
			ad="admob";
		}
		else if (switcher.equalsIgnoreCase("domob"))
		{
			ad="domob";
		}
		else
		{
			// Any switcher value other than admob or domob splits traffic by percent; an
			// unparsable percent keeps 100.
			int percent=100;
			try {
				percent=Integer.parseInt(domob_percent);
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Math.random()*100 lies in [0,100), so Domob is chosen when the draw is below
			// percent: 30 gives Domob about 30% of the time, 100 always Domob, 0 always AdMob.
			if (Math.random()*100>= percent)
				ad="admob";
			else
				ad="domob";
		}
		Log.d("test", "ad="+ad);
		if (ad.equalsIgnoreCase("admob"))
		{
			LinearLayout layout = (LinearLayout)findViewById(R.id.AD);
			 
		    // Create the AdView
		    adView = new AdView(this, AdSize.BANNER, (String)this.getResources().getText(R.string.admob));
		    // Add the adView to it
		    layout.addView(adView);

		    // Initiate a generic request to load it with an ad
		    adView.loadAd(new AdRequest());
		}
		else if (ad.equalsIgnoreCase("domob"))
		{
			// The publisher id is set on DomobAdManager before the view is attached to the R.id.AD
			// container.
			DomobAdView adview=new DomobAdView(this);
			DomobAdManager.setPublisherId((String)this.getResources().getText(R.string.domob));
			adview.setRequestInterval(20);
			LinearLayout layout = (LinearLayout)findViewById(R.id.AD);
			layout.addView(adview,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		//Sharing
		Button shareBtn=(Button)findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new View.OnClickListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);  
				sharingIntent.setType("text/html");
				
				
				// Built from the raw database fields, not the cleaned text, so their <br> tags are
				// rendered by Html.fromHtml; the extra is the resulting Spanned.
				sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
						"<h2>"+article.get("question")+
						"</h2><p>"+article.get("question_detail")+
						"</p><h2>"+getResources().getText(R.string.doctor_answer) +"</h2>"+
						"<p>"+article.get("answer")+
						"</p><hr>"+S(R.string.from_s1)+" <a href='http://link.example/share'>"+S(R.string.from_s2)+"</a>"));

				startActivity(Intent.createChooser(sharingIntent, S(R.string.to_share_title)));
				
			}
		});
		
		//fav
		Button favBtn=(Button)findViewById(R.id.favBtn);
		// Only a stored "1" counts as favourited; any other value shows the to-favourite label.
		if (article.get("fav").equalsIgnoreCase("1"))
			favBtn.setText(this.getResources().getText(R.string.faved));
		else
			favBtn.setText(this.getResources().getText(R.string.to_fav));
			
		favBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The map is updated after each database write so the next click reads the new
				// state without refetching the row.
				if (article.get("fav").equalsIgnoreCase("1"))
				{
					mDbHelper.updateArticleFav(article.get("_id"), "0");
					article.put("fav", "0");
					((Button)v).setText(Article.this.getResources().getText(R.string.to_fav));
				}
				else
				{
					mDbHelper.updateArticleFav(article.get("_id"), "1");
					((Button)v).setText(Article.this.getResources().getText(R.string.faved));
					article.put("fav", "1");
				}
				
			}
		});
		//setting
		ZoomControls zc=(ZoomControls)findViewById(R.id.zoomControls1);
		zc.setOnZoomInClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setFontSize(fontSize+2);
				
			}
		});
		zc.setOnZoomOutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keeps the size at 2 or above: from 4 one click gives 2, and at 2 further clicks
				// do nothing.
				if (fontSize > 2) // 字号不小于 2
					setFontSize(fontSize-2);
				
			}
		});
		
		
		//read
		mDbHelper.updateArticleRead(article.get("_id"), "1");
		// Applies the size loaded from preferences to both text views; this also writes the same
		// value back through setFontSize.
		setFontSize(fontSize);
	}
	/**
	 * Sets both text views to the same size and persists it, so every zoom step is saved
	 * immediately.
	 */
	private void setFontSize(int size)
	{
		answerText.setTextSize(size);
		questionText.setTextSize(size);
		fontSize=size;
		FamilyDoctorQAActivity.set(this, "fontSize", ""+fontSize);
	}

	@Override
	protected void onDestroy() {
		// Closes the helper opened in onCreate before the activity is torn down.
		mDbHelper.close();
		super.onDestroy();
	}
	
}
