/*
 * Refreshes the home-screen widget with today's entry from the Day/Month resource arrays. Each
 * onUpdate starts UpdateService. The service builds a RemoteViews with the date and title and
 * attaches a tap action that opens ShowDay with the entry's details. It picks a background image
 * from the "Widget" preference, pushes the result to all instances of FolkWidget, then stops
 * itself.
 */
package com.elleria.folk;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class FolkWidget extends AppWidgetProvider 
{

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            Intent service = new Intent(context, UpdateService.class);
            context.startService(service);
    }
    
    public static class UpdateService extends Service 
    {
            @Override
            public void onStart(Intent intent, int startId) {
                    RemoteViews updateViews = buildUpdate(this);
                    // Addressing the provider component updates every placed instance at once, so
                    // the appWidgetIds passed to onUpdate are not used.
                    ComponentName thisWidget = new ComponentName(this, FolkWidget.class);
                    AppWidgetManager manager = AppWidgetManager.getInstance(this);
                    manager.updateAppWidget(thisWidget, updateViews);
                    // The service does one update per start and stops right after pushing it.
                    stopSelf();
            }

            public RemoteViews buildUpdate(Context context)
            {
                long tim = System.currentTimeMillis();
        		Random random = new Random(tim);
        		DateFormat df = DateFormat.getDateInstance();
        		Date curDate = new Date();
        		Calendar curCal = Calendar.getInstance();
        		Calendar tcal = Calendar.getInstance();
    		    RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout);
        		String[] pLink = getResources().getStringArray(R.array.Text);
        		String[] pText = getResources().getStringArray(R.array.Title);
        		int[] pDay = getResources().getIntArray(R.array.Day);
        		int[] pMonth = getResources().getIntArray(R.array.Month);
        			curCal.setTime(curDate);
        		    Intent notificationIntent = new Intent(context, ShowDay.class);
        		    // This uses the same month/day matching as FolkService. When several entries
        		    // fall on today, each later match overwrites the text and extras of the
        		    // earlier one, so the last one in array order is shown. With no match the
        		    // layout's own text stays and the intent carries no extras.
        		    for(int i=0;i<pDay.length;i++)
        		    {
        				tcal.set(Calendar.MONTH, pMonth[i]);
        				tcal.set(Calendar.DATE, pDay[i]);
        				tcal.set(Calendar.YEAR, curCal.get(Calendar.YEAR));
        				if((tcal.get(Calendar.MONTH) == curCal.get(Calendar.MONTH)) && ((tcal.get(Calendar.DATE) == curCal.get(Calendar.DATE))))
        					{
        					  updateViews.setTextViewText(R.id.widget_date, df.format(curDate));
        					  updateViews.setTextViewText(R.id.widget_text, pText[i]);
        					  notificationIntent.putExtra("com.elleria.folk.Date", df.format(curDate));
        					  notificationIntent.putExtra("com.elleria.folk.Head", pText[i]);
        					  notificationIntent.putExtra("com.elleria.folk.Text", pLink[i]);
        					  notificationIntent.putExtra("com.elleria.folk.Adv", "1");
        					}
        			}
        		     // The random request code keeps this PendingIntent separate from those of
        		     // earlier updates.
        		     PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(Integer.MAX_VALUE), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        		     updateViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
        		     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        		     String st = prefs.getString("Widget", "0");
        		     int sw=0;
        		     try
        		     {
        		    	 sw=Integer.parseInt(st);
        		     } catch(NumberFormatException e) 
        		     {
        		    	// A non-numeric preference returns the views without touching the
        		    	// background image.
        		    	return updateViews;
        		     }
        		    
        		     // Values other than 0 and 1 leave the background image as the layout defines
        		     // it.
        		     switch (sw)
        		     {
        		      case 0:
         		      	updateViews.setImageViewResource(R.id.backgroundImage,R.drawable.frame);
         		      	break;
         		      case 1:
          		      	updateViews.setImageViewResource(R.id.backgroundImage,R.drawable.framet);
          		      	break;
        		     }
                    return updateViews;
            }

            @Override
            public IBinder onBind(Intent intent) {
                    return null;
            }
    }
}
