/*
 * Acts as a launcher switch driven by the "Start" preference. With 0 it opens FolkActivity; with 1
 * it looks up today's entry in the Day/Month resource arrays and opens ShowDay with it. In every
 * case it finishes itself so it does not stay on the back stack.
 */
package com.elleria.folk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity {
	private Calendar tcal = Calendar.getInstance(); // Временный объект Calendar
	private Calendar curCal = Calendar.getInstance(); // Текущий объект Calendar
	private Date curDate = new Date(); //Текущая дата
	private DateFormat df = DateFormat.getDateInstance(); // Каляндарное представление
	private String[] pLink;
	private String[] pText;
	private int[] pDay;
	private int[] pMonth;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		     WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int ST = 0;
		try
		{
			// A non-numeric value leaves ST at 0, so FolkActivity opens.
			ST = Integer.parseInt(prefs.getString("Start", "0"));
		} catch(NumberFormatException e) {}
		if(ST==0)
		{
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, FolkActivity.class);
			startActivity(intent);
		}
		// With 1 and no entry for today, nothing is shown and the activity just finishes; values
		// other than 0 and 1 behave the same way.
		if(ST==1)
		{
			pLink = getResources().getStringArray(R.array.Text);
			pText = getResources().getStringArray(R.array.Title);
			pDay = getResources().getIntArray(R.array.Day);
			pMonth = getResources().getIntArray(R.array.Month);
			curCal.setTime(curDate);
			// Each matching entry starts its own ShowDay, with Adv set to "0" here, unlike the
			// notification and widget paths.
			for(int i=0;i<pDay.length;i++)
			{
				tcal.set(Calendar.MONTH, pMonth[i]);
				tcal.set(Calendar.DATE, pDay[i]);
				tcal.set(Calendar.YEAR, curCal.get(Calendar.YEAR));
				if((tcal.get(Calendar.MONTH) == curCal.get(Calendar.MONTH)) && ((tcal.get(Calendar.DATE) == curCal.get(Calendar.DATE))))
				{
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, ShowDay.class);
					intent.putExtra("com.elleria.folk.Date", df.format(curDate));
					intent.putExtra("com.elleria.folk.Head", pText[i]);
					intent.putExtra("com.elleria.folk.Text",pLink[i]);
					intent.putExtra("com.elleria.folk.Adv","0");
					startActivity(intent);
					finish();
				}
			}
			
		}
		
        
        finish();
    }
}
