/*
 * Shows one day's entry, passed in through Intent extras as a date, a heading and a text with
 * dash-style markers. onCreate rewrites those markers into HTML and renders the result in a
 * WebView, coloured and sized from default shared preferences. It also starts OpenIab billing to
 * decide whether the Ad layout is shown, sharing the FolkApplication flags mAsked and
 * mNoAdvertising with the rest of the app; the inventory query runs only while mAsked is still
 * false. The options menu copies or shares a plain-text version, opens settings, buys ad removal
 * or picks another month. onPause then refreshes the home-screen widget.
 */
package com.elleria.folk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * Must be started with an Intent whose extras hold the com.elleria.folk Date, Head and Text
 * strings, because onCreate and onResume read them from getIntent().getExtras().
 */
public class ShowDay extends Activity {
								
	/**
	 * Set at the end of onCreate and used by the link handler and the month dialog to start
	 * activities; both of those only run after onCreate has returned.
	 */
	private Context mContext;
	/**
	 * Month names from R.array.month, in the order the month dialog maps to Calendar month
	 * indexes.
	 */
	String[] monthes;
	/**
	 * Dialog ids for showDialog. onCreateDialog builds a dialog only for IDD_MONTH and returns
	 * null for any other id.
	 */
	public static final int IDD_EXIT = 101;
	public static final int IDD_MONTH = 102;
	/**
	 * Menu item ids, used when adding items in onCreateOptionsMenu and when matching them in
	 * onOptionsItemSelected.
	 */
	public static final int IDM_COPY = 201;
	public static final int IDM_SHARE = 202;
	public static final int IDM_SET = 203;
	public static final int IDM_MONTH = 204;
	public static final int IDM_BUY = 205;
    
	private DateFormat df = DateFormat.getDateInstance();
	/**
	 * Starts at the current time, so a month picked in the dialog keeps the current year and day.
	 */
	private Calendar mainCal = new GregorianCalendar();
	/**
	 * Plain-text form of the entry: date, a blank line, heading, a blank line, then the raw text
	 * with its markers still in it. Copy and share strip the markers in place, and onResume
	 * rebuilds it.
	 */
	private String AllText;
	private String Adv;
	private String Subj;
	/**
	 * The entry text after the marker-to-HTML conversion in onCreate; onResume reuses it to
	 * re-render with new colours or font size.
	 */
	private String doc;
	
	TextView tDate;
	TextView tHead;
	WebView tText;
	
	LinearLayout form;
	
	private AdView adView; 
	
	private Context context;
	
	private LinearLayout mAdLayout;

	private OpenIabHelper mIABHelper;
    
    // Item SKUs
    static final String SKU_NOADVERTISING = "com.elleria.folk.noadver";
    
    /**
     * Becomes true only in a successful setup callback while the helper still exists, and gates
     * the buy menu item.
     */
    private boolean isIABHelperSetup = false;	


    // Listener that's called when a purchase flow finishes
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Leaves both flags unchanged on failure. On success it records the ad-free state but does
        // not touch the layout; onResume applies the flags the next time it runs.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
            	Log.d("----------------", "Error purchasing: " + result);
                return;
            }
            // A null purchase, or one whose developer payload fails the UserEmailFetcher check,
            // counts as a failed purchase.
            if (purchase == null || !UserEmailFetcher.verifyDeveloperPayload(context, purchase)) {
            	Log.d("----------------", "Error purchasing. Authenticity verification failed.");
                return;
            }
            // sku of purchased item
            String purchaseName  = purchase.getSku();
            markPurchaseAsConfirmed(purchaseName);

        }
    };

	// Listener that's called when we finish querying the items we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
         // Runs after setup succeeds while mAsked is false. A failed query changes no flag, so
         // mAsked stays false and the next onCreate queries again.
         public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	    Log.d("----------------", "Query inventory finished.");
                if (result.isFailure()) {
                    Log.d("----------------", "Failed to query inventory: " + result);
                    return;
                }
             Log.d("----------------", "Query inventory was successful.");
             Purchase premiumPurchase = 
            		 inventory.getPurchase(SKU_NOADVERTISING);
             // The user counts as ad-free only if the SKU is owned and its payload also passes
             // verification.
             FolkApplication.mNoAdvertising = (premiumPurchase != null && UserEmailFetcher.verifyDeveloperPayload(context, premiumPurchase));
             Log.d("----------------", "User is " + (FolkApplication.mNoAdvertising ? "YES" : "NO"));
             
             Log.d("----------------", "Initial inventory query finished; enabling main UI.");
             // Setting mAsked stops later setups in this process from querying the inventory
             // again.
             FolkApplication.mAsked = true;
				LinearLayout adLayout = (LinearLayout) findViewById(R.id.Ad);
				if (FolkApplication.mNoAdvertising) {
					adLayout.setVisibility(View.GONE);
				} else {
					adLayout.setVisibility(View.VISIBLE);
				}
         }
    };
    
    
    
    
    
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
		
        // Window features must be requested before setContentView, so these two calls have to stay
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);       
        
		setContentView(R.layout.showday);
		
		context = this;
		
		
		//---------- billhelper
		Map<String, String> StoreKeys = new HashMap<String, String>();
		StoreKeys.put("com.yandex.store", UserEmailFetcher.getYandexPublicKey());
		StoreKeys.put("com.google.play", UserEmailFetcher.getEncodedPublicKey());
		final OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder()
			    .setStoreSearchStrategy(2)
			    .setCheckInventory(true)
			    .addPreferredStoreName("com.google.play")
			    .setVerifyMode(0)
			    .addStoreKeys(StoreKeys);
		mIABHelper = new OpenIabHelper(this, builder.build());
		// Setup finishes asynchronously. On failure the ad layout is shown, and mAsked is set so
		// onResume keeps showing it.
		mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		 public void onIabSetupFinished(IabResult result) {
		  	if (!result.isSuccess()) {
		   		// There was a problem setting up In-app Billing 
				isIABHelperSetup = false;
				FolkApplication.mAsked = true;
				FolkApplication.mNoAdvertising = false;
				LinearLayout adLayout = (LinearLayout) findViewById(R.id.Ad);
			adLayout.setVisibility(View.VISIBLE);

				Log.d("----------------", "Problem setting up In-app Billing: " + result);

		   		return;
		  	}
			Log.d("----------------", "Connection with  In-app Billing: SET " + result);
		        
		  	// onDestroy nulls the helper, so a callback arriving after destruction neither marks
		  	// setup done nor starts a query.
		  	if (mIABHelper != null) {
		  		isIABHelperSetup  = true;
				if (!FolkApplication.mAsked) {
					mIABHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		 }
		});
		//--------------------------------------- 
		
		
		
        // Look up the AdView as a resource and load a request.
        adView = (AdView) this.findViewById(R.id.adView);
        // The ad request is made whatever the billing state.
        AdRequest adRequest = new AdRequest.Builder().build(); 
		adView.loadAd(adRequest);  

		form = (LinearLayout)findViewById( R.id.form_showday);
		tDate = (TextView)findViewById(R.id.tDate);
		tHead = (TextView)findViewById(R.id.tHead);
		tText = (WebView)findViewById(R.id.tText);
		WebViewDatabase mWVDB = WebViewDatabase.getInstance(this);
		// A null database instance is treated as a broken installation: the user is asked to
		// reinstall and the activity is closed.
		if (mWVDB == null){
			Toast t = Toast.makeText(this, getString(R.string.strReinstall), Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			finish();
		}
		
		tText.clearCache(true);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// FontSize is read as a string, "3" by default, and inserted as-is into the font size
		// attribute. The colours fall back to the first entries of cs_bkg and cs_txt.
		String FS = prefs.getString("FontSize", "3");
		FolkApplication.cl_bkg = prefs.getInt("cl_bkg", getResources().getColor(FolkApplication.cs_bkg[0]));
		FolkApplication.cl_txt = prefs.getInt("cl_txt", getResources().getColor(FolkApplication.cs_txt[0]));
		boolean ShowIkons = prefs.getBoolean("Ikons", true);
		form.setBackgroundColor(FolkApplication.cl_bkg);
		tHead.setTextColor(FolkApplication.cl_txt);
		tDate.setTextColor(FolkApplication.cl_txt);
		
		Bundle extras = getIntent().getExtras();
		tDate.setText(extras.getString("com.elleria.folk.Date"));
		AllText = extras.getString("com.elleria.folk.Date") + "\r\n\r\n";
		Adv = extras.getString("com.elleria.folk.Adv");
		tHead.setText(extras.getString("com.elleria.folk.Head"));
		
		AllText = AllText + extras.getString("com.elleria.folk.Head")+"\r\n\r\n";
		Subj = extras.getString("com.elleria.folk.Head");
		doc = extras.getString("com.elleria.folk.Text");
		// Each call scans the whole text, so every occurrence of a marker is converted. For
		// example "-c+Title-c-" becomes a centred paragraph followed by a new justified one,
		// closing and reopening the paragraph of the page template.
		doc = replaceString(doc,"---","<br>");
		doc = replaceString(doc,"~","&#8226");
		doc = replaceString(doc,"-v-","&#34;");
		doc = replaceString(doc,"-b+","<b>");
		doc = replaceString(doc,"-b-","</b>");
		doc = replaceString(doc,"-c+","</p><p align=\"center\">");
		doc = replaceString(doc,"-c-","</p><p align=\"justify\">");
		doc = replaceString(doc,"-l+","</p><p align=\"left\">");
		doc = replaceString(doc,"-l-","</p><p align=\"justify\">");
		doc = replaceString(doc,"-r+","</p><p align=\"right\">");
		doc = replaceString(doc,"-r-","</p><p align=\"justify\">");
		// A link is written as "-w+URL-w!label-w-", which becomes an anchor with URL as its href
		// and label as its text.
		doc = replaceString(doc,"-w+","<a href=\"");
		doc = replaceString(doc,"-w!","\">");
		doc = replaceString(doc,"-w-","</a>");
		// With Ikons on, "-p+path-p-" becomes an inline image. Otherwise it becomes a link
		// labelled with strPicture that points at the same path.
		if(ShowIkons){
			doc = replaceString(doc,"-p+","<img src=\"");
			doc = replaceString(doc,"-p-","\">");
		} else {
			doc = replaceString(doc,"-p+","<a href=\"");
			doc = replaceString(doc,"-p-","\">"+getString(R.string.strPicture)+"</a>");			
		}

		
		// Masking drops the alpha byte before hex conversion, so a text colour of 0xFF336699 is
		// written as color="#336699".
		String data ="<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /></head><body><p align=\"justify\"><font size=\""+FS+"\" face=\"arial\" color=\"#" + Integer.toHexString(FolkApplication.cl_txt & 0x00FFFFFF) +"\">" + doc + "</p> </body></html>";
		
		// The raw text, markers included, is appended so copy and share can clean it themselves.
		AllText = AllText + extras.getString("com.elleria.folk.Text");
		
		
		
		
		// The page is transparent, so the background color set on form shows through.
		tText.setBackgroundColor(Color.TRANSPARENT);
		tText.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://")) {
					Intent intent = new Intent();
					intent.setClass(mContext,ShowURL.class);
					intent.putExtra("com.elleria.folk.url", url);
					startActivity(intent);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
		});        		
		
                
		// With a null base URL the HTML loads with no page origin, and all links go through the
		// handler above.
		tText.loadDataWithBaseURL(null, data,  "text/html", "utf-8", null);

		// Get the Google Analytics logger
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		// Get the app's shared tracker instance
		Tracker t = ((FolkApplication) getApplication()).getTracker(
				FolkApplication.TrackerName.APP_TRACKER);
		// One screen-view hit is sent each time the activity is created.
		t.setScreenName("ShowDay");
        t.send(new HitBuilders.AppViewBuilder().build());

		
		monthes = getResources().getStringArray(R.array.month);
		mContext = this;	

    }
	
	/**
	 * Scans left to right and resumes after the inserted text, so a replacement that contains
	 * aFind is not scanned again. For example, ("a---b", "---", "<br>") gives "a<br>b". Null or
	 * empty input is returned unchanged. Callers must pass a non-empty aFind, or the loop never
	 * ends.
	 */
	protected String replaceString(String aSearch, String aFind, String aReplace)
    {
      String result = aSearch;
      if(aSearch!=null && aSearch.length()>0) {
        int pos=0;
        while((pos=result.indexOf(aFind,pos))!=-1) {
            result = result.substring(0,pos)+aReplace+result.substring(pos+aFind.length());
            pos+=aReplace.length();
        }
      }
      return result;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        
        switch(id) {
        
        case IDD_MONTH:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.monthselect);
			builder.setItems(monthes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Bundle b = new Bundle();
					// The month index follows the order of R.array.month, and Calendar.MONTH
					// counts from 0. Adding the difference keeps the year and clamps the day of
					// month, so picking February on January 31 lands on the last of February.
					mainCal.add(Calendar.MONTH, item - mainCal.get(Calendar.MONTH));
					// The adjusted calendar goes to FolkActivity as the serializable "Date" extra,
					// and this screen closes.
					b.putSerializable("Date", mainCal);
					
					Intent intent = new Intent();
					intent.setClass(mContext, FolkActivity.class);
					intent.putExtras(b);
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
	public boolean onCreateOptionsMenu(Menu menu) { 
		menu.add(Menu.NONE, IDM_BUY, Menu.NONE, getString(R.string.buy)).setIcon(R.drawable.ic_menu_stop);
		menu.add(Menu.NONE, IDM_SET, Menu.NONE, getString(R.string.settings)).setIcon(R.drawable.ic_menu_preferences); 
		// The month item appears only when the Start preference parses to 1. The default "0" hides
		// it, while an unparsable value keeps start at 1 and shows it.
		String ST = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Start","0");
		int start = 1;		
		try {
		    start = Integer.parseInt(ST);
		}
		catch(NumberFormatException nfe)
		{
		}
		if (start==1){
			menu.add(Menu.NONE, IDM_MONTH, Menu.NONE, getString(R.string.another_date)).setIcon(R.drawable.ic_menu_month);
		}
		
		menu.add(Menu.NONE, IDM_COPY, Menu.NONE, getString(R.string.copy)).setIcon(R.drawable.ic_menu_edit);
		menu.add(Menu.NONE, IDM_SHARE, Menu.NONE, getString(R.string.share)).setIcon(R.drawable.ic_menu_share);
		return super.onCreateOptionsMenu(menu); 
		} 

	  
	  @Override 
	  public boolean onOptionsItemSelected(MenuItem item) { //ловим нажатия элементов меню
		  // Returns true for each handled item and false for unknown ids, so the framework can
		  // still handle them.
		  switch (item.getItemId()) {
		
		      	case IDM_SET:
		      				Intent intent = new Intent();
		      				intent.setClass(this, PrefencesActivity.class);
		      				startActivity(intent);
		               	break;
                case IDM_BUY:
					if (mIABHelper != null && isIABHelperSetup) {
						// Only offered once setup has succeeded. Request code 10001 comes back
						// through onActivityResult, which hands it to the helper, and that ends in
						// mPurchaseFinishedListener.
						mIABHelper.launchPurchaseFlow(this, SKU_NOADVERTISING, 10001, mPurchaseFinishedListener, UserEmailFetcher.getPayload(context));
					}
					break;
		      	case IDM_MONTH:

		      	    	showDialog(IDD_MONTH);

		               	break;
		      	case IDM_SHARE:
		      					AllText = replaceString(AllText,"---","\r\n");
		      					AllText = replaceString(AllText,"~","");
		      					AllText = replaceString(AllText,"-v-","\"");
		      					AllText = replaceString(AllText,"-b+","");
		      					AllText = replaceString(AllText,"-b-","");
		      					AllText = replaceString(AllText,"-c+","");
		      					AllText = replaceString(AllText,"-c-","");
		      					AllText = replaceString(AllText,"-l+","");
		      					AllText = replaceString(AllText,"-l-","");
		      					AllText = replaceString(AllText,"-r+","");
		      					AllText = replaceString(AllText,"-r-","");
		      					AllText = replaceString(AllText,"-w+","");
		      					AllText = replaceString(AllText,"-w!","");
		      					AllText = replaceString(AllText,"-w-","");
			      				AllText = replaceString(AllText,"-p+","");
			      				AllText = replaceString(AllText,"-p-","");
		      					Intent shareIntent = new Intent(Intent.ACTION_SEND);
		      					shareIntent.setType("text/plain");
		      					shareIntent.putExtra(Intent.EXTRA_SUBJECT,Subj);
		      					shareIntent.putExtra(Intent.EXTRA_TEXT,AllText);
		      					startActivity(Intent.createChooser(shareIntent,getString(R.string.share)));  
		               	break;
		      	case IDM_COPY:
		      					// Same cleaning as share, so either action leaves AllText
		      					// marker-free until onResume rebuilds it.
		      					AllText = replaceString(AllText,"---","\r\n");
		      					AllText = replaceString(AllText,"~","");
		      					AllText = replaceString(AllText,"-v-","\"");
		      					AllText = replaceString(AllText,"-b+","");
		      					AllText = replaceString(AllText,"-b-","");
		      					AllText = replaceString(AllText,"-c+","");
		      					AllText = replaceString(AllText,"-c-","");
		      					AllText = replaceString(AllText,"-l+","");
		      					AllText = replaceString(AllText,"-l-","");
		      					AllText = replaceString(AllText,"-r+","");
		      					AllText = replaceString(AllText,"-r-","");
		      					AllText = replaceString(AllText,"-w+","");
		      					AllText = replaceString(AllText,"-w!","");
		      					AllText = replaceString(AllText,"-w-","");
			      				AllText = replaceString(AllText,"-p+","");
			      				AllText = replaceString(AllText,"-p-","");
		    		    		ClipboardManager clipboard = (ClipboardManager)
		    		    		getSystemService(CLIPBOARD_SERVICE);
		    		    		clipboard.setText(AllText);
		      					Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_SHORT).show();  
               	break;
               	
		      			default:
		          	return false;
		  		}  
		  return true;  
	  } 

	  /**
	   * Ignores every SKU except the ad-free one; for that one it sets both flags, as the
	   * inventory path would.
	   */
	  private void markPurchaseAsConfirmed(String purchase) {
		  if(purchase.equals(SKU_NOADVERTISING)){
		      FolkApplication.mAsked  = true;
		      FolkApplication.mNoAdvertising = true;
		  } 
	  }

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) { 
		    boolean b = false;
		    switch(keyCode){ 
		        default:
		        	b = super.onKeyDown(keyCode, event);
		        break;
		        case KeyEvent.KEYCODE_BACK: 
		            finish();
		            b = true; 
		        break; 
		    } 
		    return b;
		} 		
		
		public void onResume(){
			super.onResume();
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.Ad);
			// The ad layout stays hidden until billing has answered (mAsked); after that it
			// follows mNoAdvertising.
			if (FolkApplication.mAsked){
				if (FolkApplication.mNoAdvertising) {
					adLayout.setVisibility(View.GONE);
				} else {
					adLayout.setVisibility(View.VISIBLE);
				}
			} else {
				adLayout.setVisibility(View.GONE);
			}
			
			// Preferences are read again so changes made in the settings screen apply on return.
			// doc is not reconverted, though, so picture handling stays as chosen in onCreate.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String FS = prefs.getString("FontSize", "3");
			FolkApplication.cl_bkg = prefs.getInt("cl_bkg", getResources().getColor(FolkApplication.cs_bkg[0]));
			FolkApplication.cl_txt = prefs.getInt("cl_txt", getResources().getColor(FolkApplication.cs_txt[0]));
			form.setBackgroundColor(FolkApplication.cl_bkg);
			tHead.setTextColor(FolkApplication.cl_txt);
			tDate.setTextColor(FolkApplication.cl_txt);
			Bundle extras = getIntent().getExtras();
			
		
			String data ="<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /></head><body><p align=\"justify\"><font size=\""+FS+"\" face=\"arial\" color=\"#" + Integer.toHexString(FolkApplication.cl_txt & 0x00FFFFFF) +"\">" + doc + "</p> </body></html>";
			
			// Rebuilding from the extras restores the markers that an earlier copy or share
			// removed from AllText.
			AllText = extras.getString("com.elleria.folk.Date") + "\r\n\r\n";
			AllText = AllText + extras.getString("com.elleria.folk.Head")+"\r\n\r\n";
			AllText = AllText + extras.getString("com.elleria.folk.Text");
			tText.setBackgroundColor(Color.TRANSPARENT);
			tText.loadDataWithBaseURL(null, data,  "text/html", "utf-8", null);		

		}
		
		public void onPause(){
			super.onPause();
			//обновить виджет, если таковой был открыт
			RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
			SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(this);
			// Widget "0" selects the frame background and "1" selects framet. Other numbers set no
			// image but still update the widget, and a non-numeric value returns without any
			// update.
			final String BG = shp.getString("Widget", "0");
			int BackGround = 0;
			try {
				BackGround = Integer.parseInt(BG);
			}
			catch(NumberFormatException nfe)
			{
				return;
			}
			switch (BackGround) {
				case 0:
					updateViews.setImageViewResource(R.id.backgroundImage, R.drawable.frame);
					break;
				case 1:
					updateViews.setImageViewResource(R.id.backgroundImage, R.drawable.framet);
					break;
			}       	
			ComponentName thisWidget = new ComponentName(this, FolkWidget.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			// Pushes the new views to every FolkWidget instance through one ComponentName.
			manager.updateAppWidget(thisWidget, updateViews);
		}
		
		@Override
        public void onStart() {
            super.onStart();
            // Paired with reportActivityStop in onStop, so analytics sees when this screen starts
            // and stops.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
		@Override
        public void onStop() {
            super.onStop();
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
            // send any pending hits
            GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
        }

		
		@Override
		public void onDestroy() {
			super.onDestroy();
		    // The helper is released and nulled, so later billing callbacks and onActivityResult
		    // skip it.
		    if (mIABHelper != null) mIABHelper.dispose();
		    mIABHelper = null;
		    adView.destroy();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Pass activity result to the helper for handling
 				if (mIABHelper == null || !mIABHelper.handleActivityResult(requestCode, resultCode, data))
					super.onActivityResult(requestCode, resultCode, data);
		}
			
		
}
