/*
 * Runs in the background and, on the first check after the calendar day changes, posts one
 * notification for each entry in the Day/Month resource arrays that falls on today. A
 * single-thread scheduler runs DateTest every ten seconds. DateTest keeps the last processed date
 * in the "strDate" preference, formatted and parsed with the service's shared DateFormat, so a day
 * is handled once even if the service is restarted. SendNotification turns each match into a
 * notification that opens ShowDay when tapped, and the "Service" preference decides whether the
 * service keeps running.
 */
package com.elleria.folk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FolkService extends Service
{
	private NotificationManager mNotifyMgr;
	/**
	 * A single worker thread means runs of DateTest never overlap, so its fields are only touched
	 * by one thread at a time.
	 */
	private final ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
	private DateFormat df = DateFormat.getDateInstance();
	private long tim = System.currentTimeMillis();
	/**
	 * Seeded once per service instance; it supplies the notification ids and PendingIntent request
	 * codes in SendNotification.
	 */
	private Random random = new Random(tim);
	
	
    @Override
    public IBinder onBind(Intent intent) {
            // Binding is not supported; the service is only started, for example from
            // PrefencesActivity.
            return null;
    }

    @Override
    public void onCreate() {
            super.onCreate();
            mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The first check runs ten seconds after creation, then ten seconds after each
            // previous run finishes, since this is a fixed delay rather than a fixed rate.
            service.scheduleWithFixedDelay(new DateTest(), 10, 10, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
            super.onDestroy();
            // Stops further scheduled runs; a run already in progress is allowed to finish.
            service.shutdown();
    }

    
    public class DateTest implements Runnable
    {
    	private int[] pDay;
    	private int[] pMonth;
    	private String[] pLink;
    	private String[] pText;
    	private Calendar Easter = new GregorianCalendar();
    	@Override
    	public void run() {
    		Date curDate = new Date();
    		Date lastDate = new Date();
    		Calendar curCal = Calendar.getInstance();
    		Calendar lastCal = Calendar.getInstance();
    		Calendar tcal = Calendar.getInstance();
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		boolean RunService = prefs.getBoolean("Service", false);
            String strDate = prefs.getString("strDate", "");
            String DT = prefs.getString("DateType","0");
            String FS = prefs.getString("FontSize","3");
            String AD = prefs.getString("AdDate","");
            int clb = prefs.getInt("cl_bkg",getResources().getColor(FolkApplication.cs_bkg[0]));
            int clt = prefs.getInt("cl_txt",getResources().getColor(FolkApplication.cs_txt[0]));
            // When the preference is off the service asks to stop, but this run still continues;
            // the RunService check below keeps it from posting anything.
            if(!RunService) FolkService.this.stopSelf();
            try {
            		// An absent or unreadable stored date lands in the catch, which records today
            		// and treats today as already handled, so no notifications are posted for the
            		// first day the service sees.
            		lastDate = FolkService.this.df.parse(strDate);
    	    	} 
    	    catch (ParseException e) 
    	    	{
    	    	  SharedPreferences.Editor editor = prefs.edit();
    	 		  // Apart from strDate, every key is written back with the value just read, so
    	 		  // keys that were absent end up stored with the defaults used above.
    	 		  editor.putString("strDate",FolkService.this.df.format(curDate));
    	 		  editor.putBoolean("Service",RunService);
    	 		  editor.putString("DateType",DT);
    	 		  editor.putString("FontSize",FS);
    	 		  editor.putString("AdDate",AD);
    	 		  editor.putInt("cl_bkg",clb);
    	 		  editor.putInt("cl_txt",clt);
    	 		  editor.commit();
    	 		  lastDate = curDate;
    	    	}
    		curCal.setTime(curDate);
    		lastCal.setTime(lastDate);
    		// Only the day of the year is compared, so the scan runs once per change of day, after
    		// which strDate is brought up to date.
    		if (curCal.get(Calendar.DAY_OF_YEAR)!=lastCal.get(Calendar.DAY_OF_YEAR))
    			{
    				if(RunService)
    				{
    					pLink = getResources().getStringArray(R.array.Text);
    					pText = getResources().getStringArray(R.array.Title);
    					pDay = getResources().getIntArray(R.array.Day);
    					pMonth = getResources().getIntArray(R.array.Month);
    					// The four arrays are parallel: index i gives the month, day, title and
    					// text of one entry, so Day must not be longer than the others.
    					for(int i=0;i<pDay.length;i++)
    					{
    						// Month values use Calendar's zero-based numbering, where 0 is
    						// January. Reading the fields back lets the lenient calendar normalise
    						// the date, so an entry of month 1, day 30 becomes March 2 in a common
    						// year or March 1 in a leap year, and it matches that day instead.
    						tcal.set(Calendar.MONTH, pMonth[i]);
    						tcal.set(Calendar.DATE, pDay[i]);
    						tcal.set(Calendar.YEAR, curCal.get(Calendar.YEAR));
    						if((tcal.get(Calendar.MONTH) == curCal.get(Calendar.MONTH)) && ((tcal.get(Calendar.DATE) == curCal.get(Calendar.DATE))))
    							{
    							 SendNotification(FolkService.this.df.format(curDate), pText[i],pLink[i]);
    							}
    					}
    					// Today's date is saved only after the scan, so later runs on the same day
    					// skip it.
    					SharedPreferences.Editor editor = prefs.edit();
    		  			editor.putString("strDate",FolkService.this.df.format(curDate));
    		  			editor.putBoolean("Service",RunService);
    		  			editor.putString("DateType",DT);
    		  			editor.putString("FontSize",FS);
    		  			editor.putString("AdDate",AD);
    		  			editor.putInt("cl_bkg",clb);
    	 		  		editor.putInt("cl_txt",clt);
    		  			editor.commit();
    				}
    			}
    		}
    	/**
    	 * Gauss's Julian-calendar Easter plus 13 days for the Gregorian date, a shift valid for
    	 * 1900–2099. For 2024: d=25, e=6, d+e=31, giving Julian April 22, then May 5.
    	 */
    	void EasterCalc(int year)
    	{
    		int a = year%19;
    		int b = year%4;
    		int c = year%7;
    		int d = (19*a+15)%30;
    		int e = (2*b+4*c+6*d+6)%7;
    		if((d+e)>9) 
    			Easter.set(year,Calendar.APRIL,d+e-9);
    		else
    			Easter.set(year,Calendar.MARCH,d+e+22);
    		Easter.add(Calendar.DATE, 13);
    	}
    	void SendNotification(String Date, String Head,String Text)
        {
    		  int icon = R.drawable.icon;        
    	      CharSequence tickerText = Head;
    	      long when = System.currentTimeMillis();
    	      Notification notification = new Notification(icon, tickerText, when);
    	      // Auto-cancel removes the notification once it is tapped.
    	      notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	      Context context = getApplicationContext();
    	      CharSequence contentTitle = Head;
    	      CharSequence contentText = Date;
    	      Intent notificationIntent = new Intent(context, ShowDay.class);
    	      notificationIntent.putExtra("com.elleria.folk.Date", Date);
    	      notificationIntent.putExtra("com.elleria.folk.Head", Head);
    	      notificationIntent.putExtra("com.elleria.folk.Text", Text);
    	      // Adv is "1" for notifications and the widget, and "0" when MainActivity opens
    	      // ShowDay directly.
    	      notificationIntent.putExtra("com.elleria.folk.Adv", "1");
    	      // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT
    	      // does not overwrite the extras of another notification that is still shown.
    	      PendingIntent contentIntent = PendingIntent.getActivity(context, random.nextInt(Integer.MAX_VALUE), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	      notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    	      // A random id gives each match its own notification instead of replacing the
    	      // previous one.
    	      mNotifyMgr.notify(random.nextInt(Integer.MAX_VALUE), notification);
        }
    }
}
