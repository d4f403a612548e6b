/*
 * Shows one month's dated entries, taken from parallel resource arrays and sorted by day, and
 * opens ShowDay for the entry the user taps. The month comes from the Calendar in the "Date"
 * extra, or from the current date when none is passed. A horizontal fling or the month dialog
 * changes the month by starting a new FolkActivity with the updated Calendar and finishing this
 * one. In-app billing, started in onCreate, sets the static flags in FolkApplication that decide
 * whether the ad layout shows, and onResume applies those flags and the shared colours each time
 * the screen returns.
 */
package com.elleria.folk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class FolkActivity extends Activity {
	private DateFormat df = DateFormat.getDateInstance();
	/**
	 * The month on display; it is replaced by the launching Intent's Calendar when one is given,
	 * and is changed in place before being passed to the next instance.
	 */
	private Calendar mainCal = new GregorianCalendar();
	/**
	 * Written only by EasterCalc.
	 */
	private Calendar Easter = new GregorianCalendar();
	static final String SKU_NOADVERTISING = "com.elleria.folk.noadver";
	/**
	 * Dialog ids for onCreateDialog; the IDM_ values below are menu item ids.
	 */
	private final int IDD_OK = 101;
	private final int IDD_MONTH = 103;	
	public static final int IDM_SET = 101;
	public static final int IDM_EXIT = 102;
	public static final int IDM_MONTH = 103;	
	private boolean isIABHelperSetup = false;		
	private SimpleAdapter HoliList;
	LinearLayout form;
	ListView hList;
	int hDays[];
	/**
	 * pDay, pMonth, pText and pLink are parallel arrays, so index i in each describes the same
	 * entry.
	 */
	int pDay[];
	int pMonth[];
	TextView hHeader;
	TextView hDate;
	TextView hHoli;
	String hText[];
	String hLink[];
	String pText[];
	String pLink[];
	String monthes[];
	String week[];
	/**
	 * Message shown by the IDD_OK dialog.
	 */
	String sb;
	int hRed[];
	int pRed[];
	private OpenIabHelper mIABHelper;
	private LinearLayout mAdLayout;
	private Context mContext;
	private Context context;
	private GestureDetector mGestureDetector;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.folk);
		context = this;
		
		// Public keys for each store, keyed by store name and supplied by UserEmailFetcher.
		Map<String, String> StoreKeys = new HashMap<String, String>();
		StoreKeys.put("com.yandex.store", UserEmailFetcher.getYandexPublicKey());
		StoreKeys.put("com.google.play", UserEmailFetcher.getEncodedPublicKey());
		// Inventory is checked during setup, and Google Play is preferred among the stores keyed
		// above.
		OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder().setStoreSearchStrategy(2).setCheckInventory(true)
			.addPreferredStoreName("com.google.play")
			.setVerifyMode(0)
			.addStoreKeys(StoreKeys);
		mIABHelper = new OpenIabHelper(this, builder.build());		

		// Setup finishes asynchronously, so this callback may run after the rest of onCreate.
		mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// A failed setup counts as answered with no purchase, so ads are shown now and by
				// every later onResume.
				if (!result.isSuccess()) {
					isIABHelperSetup = false;
					FolkApplication.mAsked = true;
					FolkApplication.mNoAdvertising = false;					
					LinearLayout adLayout = (LinearLayout) findViewById(R.id.Adf);
					adLayout.setVisibility(View.VISIBLE);
					Log.d("----------------", "Problem setting up In-app Billing: " + result);
				} else {
					Log.d("----------------", "Connection with  In-app Billing: SET " + result);
					if (mIABHelper != null) {
						isIABHelperSetup = true;
						// mAsked is static and outlives each month-change restart, so inventory is
						// queried only until some instance has received an answer.
						if (!FolkApplication.mAsked) {
							mIABHelper.queryInventoryAsync(mGotInventoryListener);
						}	
					}	
				}	
			}	
		});

		
		// The ad always loads; billing only controls whether its container is visible.
		adView = (AdView) findViewById(R.id.adViewf);
		// Create an ad request.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		// Start loading the ad in the background.
		adView.loadAd(adRequestBuilder.build());		
		
		
		form = (LinearLayout) findViewById(R.id.form_folk);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The extra must be a Calendar stored under "Date"; both the fling handler and the
			// month dialog supply one.
			mainCal = (Calendar) extras.getSerializable("Date");
		}
		hHeader = (TextView) findViewById(R.id.hHeader);
		hList = (ListView) findViewById(R.id.hList);
		monthes = getResources().getStringArray(R.array.month);
		week = getResources().getStringArray(R.array.week);

		// pDay's length drives the loop in createHoliList, so the other three arrays must be at
		// least as long.
		pLink = getResources().getStringArray(R.array.Text);
		pText = getResources().getStringArray(R.array.Title);
		pDay = getResources().getIntArray(R.array.Day);
		pMonth = getResources().getIntArray(R.array.Month);
		// Calendar.MONTH is zero-based, so the month array must start with January.
		hHeader.setText(monthes[mainCal.get(Calendar.MONTH)]);

		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Colours are stored as resolved ARGB ints and default to the first palette entry; they
        // are copied into the statics that the adapter reads.
        FolkApplication.cl_bkg = mPreferences.getInt("cl_bkg", getResources().getColor(FolkApplication.cs_bkg[0]));
        FolkApplication.cl_txt = mPreferences.getInt("cl_txt", getResources().getColor(FolkApplication.cs_txt[0]));
		// The "Service" preference decides whether FolkService is started.
		boolean RunService = mPreferences.getBoolean("Service", false);
		if (RunService) {
			startService(new Intent(this, FolkService.class));
		}
		
		form.setBackgroundColor(FolkApplication.cl_bkg);
		hList.setBackgroundColor(FolkApplication.cl_bkg);
		hList.setCacheColorHint(FolkApplication.cl_bkg);
		hHeader.setTextColor(FolkApplication.cl_txt);
		// Opaque mid-grey divider, one pixel high.
		ColorDrawable sage = new ColorDrawable(0xFF808080);
		hList.setDivider(sage);
		hList.setDividerHeight(1);
		
		// "date", "holi" and "red" are bound to the row views; "link" has no view and is read only
		// by the click handler.
		HoliList = new SpecialAdapter(this, createHoliList(), R.layout.h,
				new String[] { "date", "holi", "red"}, new int[] { R.id.hDate, R.id.hHoli , R.id.hRed });
		mContext = this;
		ListView lv = (ListView) findViewById(R.id.hList);
		lv.setAdapter(HoliList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Open up the details of the selected holiday.
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The item is a map built by createHoliList, and its strings are forwarded to
				// ShowDay as extras.
				@SuppressWarnings("unchecked")
				Map<String, String> data = (Map<String, String>) parent
						.getItemAtPosition(position);
				String text = data.get("link");
				String date = data.get("date");
				String holi = data.get("holi");
				Intent intent = new Intent();
				intent.setClass(parent.getContext(), ShowDay.class);
				intent.putExtra("com.elleria.folk.Date", date);
				intent.putExtra("com.elleria.folk.Head", holi);
				intent.putExtra("com.elleria.folk.Text", text);
				intent.putExtra("com.elleria.folk.Adv", "0");
				startActivity(intent);
			}
		});
		// Gesture detection
		mGestureDetector = new GestureDetector(this, new LearnGestureListener());
		// The list's touch events go to the gesture detector, so a fling over the list changes the
		// month.
		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});		
	}

	/**
	 * Row text is coloured by the hidden "red" value: red for 1, the user's text colour otherwise.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		Activity gContext;

		private int[] colors = new int[] { 0x30FF0000, 0x300000FF };

		public SpecialAdapter(Context context,
				List<Map<String, ?>> list, int layoutId, String[] keys,
				int[] ids) {
			super(context,list,layoutId,keys,ids);
			gContext = (Activity)(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			if (row == null)
				row = gContext.getLayoutInflater().inflate(R.layout.h, null);
            TextView redView = (TextView)row.findViewById(R.id.hRed);
			// Text that is not an integer counts as 0.
			int print = 0;
			try {
				print = Integer.parseInt(redView.getText().toString());
			} catch(NumberFormatException e){
			}
			switch(print) {
			case 1:
				TextView dt = (TextView) row.findViewById(R.id.hDate);
				dt.setTextColor(Color.RED);
				TextView ht = (TextView) row.findViewById(R.id.hHoli);
				ht.setTextColor(Color.RED);
				break;
			// The default colour is set explicitly because rows are recycled, and a reused red row
			// would otherwise stay red.
			default:
				dt = (TextView) row.findViewById(R.id.hDate);
				dt.setTextColor(FolkApplication.cl_txt);
				ht = (TextView) row.findViewById(R.id.hHoli);
				ht.setTextColor(FolkApplication.cl_txt);
				break;
			}	
			return row;
		}
	}

	/**
	 * Returns the day of the week, from 0 for Sunday to 6 for Saturday, so week[] must start with
	 * Sunday. Shifting the months makes March month 1 and counts January and February as months 11
	 * and 12 of the previous year, which puts the leap day at the end. Adding 7000, a multiple of
	 * 7, leaves the remainder unchanged. Example, 1 Jan 2000: y=1999, m=11,
	 * D=1+1999+499-19+4+28+7000=9512, and 9512%7=6 (Saturday).
	 */
	public int DayOfWeek(Calendar c) {
		int m = c.get(Calendar.MONTH)+1;
		int d= c.get(Calendar.DAY_OF_MONTH);
		int y = c.get(Calendar.YEAR);
		int a = (14-m)/12;
		y=y-a;
		m=m+12*a-2;
		int D=(d+y+y/4-y/100+y/400+31*m/12)+7000;
		return D%7;
	}
	
	// Create a list of items for the adapter.
	private List<Map<String, ?>> createHoliList() {
		List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();
		Calendar tcal = new GregorianCalendar();
		// pMonth values go straight into Calendar.MONTH, so they are zero-based.
		for (int i = 0; i < pDay.length; i++) {
			// The lenient calendar resolves these fields at the get below, so a day that does not
			// exist in that year, such as 29 Feb 2023, becomes 1 March and is tested against
			// March.
			tcal.set(Calendar.MONTH, pMonth[i]);
			tcal.set(Calendar.DATE, pDay[i]);
			tcal.set(Calendar.YEAR, mainCal.get(Calendar.YEAR));
			if (tcal.get(Calendar.MONTH) == mainCal.get(Calendar.MONTH)) {
				Map<String, String> map = new HashMap<String, String>();
				String date = FolkApplication.MakeDate(tcal);
				date = date+" "+week[DayOfWeek(tcal)];
				map.put("date", date);
				map.put("holi", pText[i]);
				map.put("link", pLink[i]);
				// Every row built here gets "0", so the adapter uses the normal text colour.
				map.put("red", "0");
				items.add(map);
			}	
		}
		
		// Sorts by the "dd.MM weekday" text. All rows share one month and the day is zero-padded,
		// so "04.10 ..." comes before "12.10 ...". Entries on the same day keep their array order
		// because the sort is stable.
		Collections.sort(items,new Comparator<Map<String, ?>>() {
            @Override
            public int compare(Map<String, ?> lhs, Map<String, ?> rhs) {
            	return ((String)lhs.get("date")).compareTo((String)rhs.get("date"));
            }
        });			
		return items;
	}
	
	// Touch events not handled by any view go to the gesture detector.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

	/**
	 * Computes Julian-calendar Easter for mainCal's year, then adds the 13-day Julian–Gregorian
	 * difference, which holds for 1900 to 2099. Example for 2024: a=10, b=0, c=1, d=25, e=6, so
	 * d+e=31 gives 22 April, and adding 13 days gives 5 May.
	 */
	void EasterCalc() {
		int y = mainCal.get(Calendar.YEAR);
		int a = y % 19;
		int b = y % 4;
		int c = y % 7;
		int d = (a * 19 + 15) % 30;
		int e = (b * 2 + c * 4 + d * 6 + 6) % 7;
		// When d+e is above 9 the date falls in April (d+e-9, at most 26); otherwise it falls in
		// March (d+e+22, from 22 to 31).
		if ((d + e) > 9)
			Easter.set(y, Calendar.APRIL, d + e - 9);
		else
			Easter.set(y, Calendar.MARCH, d + e + 22);
		Easter.add(Calendar.DATE, +13);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case IDD_OK:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(sb);
			builder.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.setCancelable(false);
			dialog = builder.create();
			break;			
		case IDD_MONTH:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.monthselect);
			builder.setItems(monthes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
	        		Bundle extras = new Bundle();			
	    			// Adding the difference in months keeps the year. Example: in October (9),
	    			// choosing March (2) adds -7. Calendar.add clamps the day, so 31 March becomes
	    			// 30 April.
	    			mainCal.add(Calendar.MONTH,item - mainCal.get(Calendar.MONTH));
	        		extras.putSerializable("Date",mainCal);
					Intent intent = new Intent();
					intent.setClass(mContext, FolkActivity.class);
					intent.putExtras(extras);
					startActivity(intent);
	                finish();		
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Do we have the premium upgrade?
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.Adf);
		// The ad layout stays hidden until billing has answered, and is then shown only when no
		// ad-free purchase was found.
		if (FolkApplication.mAsked) {
			if (FolkApplication.mNoAdvertising) {
				adLayout.setVisibility(View.GONE);
			} else {
				adLayout.setVisibility(View.VISIBLE);
			}
		} else {
			adLayout.setVisibility(View.GONE);
		}
		// Update the UI color
		form.setBackgroundColor(FolkApplication.cl_bkg);
		hList.setBackgroundColor(FolkApplication.cl_bkg);
		hList.setCacheColorHint(FolkApplication.cl_bkg);
		hHeader.setTextColor(FolkApplication.cl_txt);
		ColorDrawable sage = new ColorDrawable(0xFF808080);
		hList.setDivider(sage);
		hList.setDividerHeight(1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hText = null;
		monthes = null;
		week = null;
		hLink = null;
		pText = null;
		pLink = null;
		pDay = null;
		pMonth = null;
		hDays = null;
		pRed = null;
		hRed = null;
		HoliList = null;
		// Releases the billing connection and the ad view when the activity is destroyed.
		if (mIABHelper != null) mIABHelper.dispose();
		mIABHelper = null;		
		adView.destroy();
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override		
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("----------------", "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				Log.d("----------------", "Failed to query inventory: " + result);
				return;
			}

			Log.d("----------------", "Query inventory was successful.");

			/*
			 * Check for items we own. Notice that for each purchase, we check the developer payload to see if it's correct!
			 * See UserEmailFetcher.verifyDeveloperPayload().
			 */

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_NOADVERTISING);
			// A purchase counts only when it exists and its developer payload passes verification.
			FolkApplication.mNoAdvertising = (premiumPurchase != null && UserEmailFetcher.verifyDeveloperPayload(context, premiumPurchase));
			Log.d("----------------", "User is " + (FolkApplication.mNoAdvertising ? "YES" : "NO"));
			Log.d("----------------", "Initial inventory query finished; enabling main UI.");
			// Marks billing as answered so later instances skip the query.
			FolkApplication.mAsked = true;
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.Adf);
			if (FolkApplication.mNoAdvertising) {
				adLayout.setVisibility(View.GONE);
			} else {
				adLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
        private int year;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    		Bundle extras;
    		Intent intent;
            // A swipe needs more than 120 px of horizontal travel and more than 200 px/s
            // horizontal speed; right-to-left moves to the next month and left-to-right to the
            // previous one.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        		extras = new Bundle();
            	year = mainCal.get(Calendar.YEAR);
    			mainCal.add(Calendar.MONTH,1);
    			// Restoring the year keeps the change within the same year. Example: a next-month
    			// swipe in December 2024 gives January 2024, and a previous-month swipe in January
    			// gives December of the same year.
    			mainCal.set(Calendar.YEAR, year);
        		extras.putSerializable("Date",mainCal);
    			intent = new Intent();
    			intent.setClass(mContext, FolkActivity.class);
    			intent.putExtras(extras);
    			startActivity(intent);
                finish();		
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        		extras = new Bundle();			
            	year = mainCal.get(Calendar.YEAR);
    			mainCal.add(Calendar.MONTH,-1);
    			mainCal.set(Calendar.YEAR, year);
        		extras.putSerializable("Date",mainCal);
    			intent = new Intent();
    			intent.setClass(mContext, FolkActivity.class);
    			intent.putExtras(extras);
    			startActivity(intent);
    	        finish();		
            }
            // Returns false whether or not a month change was started.
            return false;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mIABHelper == null || !mIABHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, IDM_SET, Menu.NONE, getString(R.string.settings)).setIcon(
				R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, IDM_MONTH, Menu.NONE, getString(R.string.month)).setIcon(R.drawable.ic_menu_month);		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle all of the possible menu actions.
		Intent intent;
		switch (item.getItemId()) {
		case IDM_SET:
			intent = new Intent();
			intent.setClass(FolkActivity.this, PrefencesActivity.class);
			startActivity(intent);
			break;
		case IDM_MONTH:
			showDialog(IDD_MONTH);
			break;			
		case IDM_EXIT:
			finish();
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back finishes the activity directly.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}	

}
