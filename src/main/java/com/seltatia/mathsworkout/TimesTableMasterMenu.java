/*
 * Menu for the times-table drill: the user picks a table from a spinner and sets a random-order
 * toggle. The start button then launches CountdownScreen with the game mode, table number, a fixed
 * count of 12 questions, the sound setting and the random flag as intent extras. The background
 * comes from the stored "BGPREF" preference via Theme.setBg. The screen also binds to the Play
 * billing service. When it connects, a user with no owned in-app items gets a banner ad on screens
 * at least 800 pixels tall, while an owner has pro set instead. The options menu holds a single
 * how-to-play dialog.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.seltatia.mathsworkout.model.MathsGame;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class TimesTableMasterMenu extends Activity {
	
	private Spinner spinner;
	private ToggleButton toggleButton;
	private LinearLayout theLayout;
	/**
	 * Sent as NUMQUESTIONS with every game started from this screen; nothing here changes it.
	 */
	private int numberOfQuestions = 12;
	private int difficultyMode = MathsGame.DIFFICULTY_EASY;
	/**
	 * Set true only when billing reports at least one owned in-app item.
	 */
	private boolean pro = false;
	
	// BILLING STUFF
		IInAppBillingService mService;
		ServiceConnection mServiceConn = new ServiceConnection() {
		   @Override
		   public void onServiceDisconnected(ComponentName name) {
		       mService = null;
		   }

		   @Override
		   public void onServiceConnected(ComponentName name, 
		      IBinder service) {
		       mService = IInAppBillingService.Stub.asInterface(service);
		       
		   		ArrayList<String> ownedSkus = null;
		   		 try {
		   		 	Bundle ownedItems;
					// The same purchase query as the theme selector: API version 3, one-time
					// products, first page only. ownedSkus is filled only when RESPONSE_CODE is 0.
					ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
					int response = ownedItems.getInt("RESPONSE_CODE");
					 if (response == 0) {
						 ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					            
					 }
		   		 } catch (Exception e) {
					// Any failure leaves ownedSkus null, which is handled like owning nothing, so
					// that user can still be shown the ad.
					e.printStackTrace();
				}
		   		 
		   		 if ((ownedSkus == null) || (ownedSkus.size() <= 0)) {
		   			 
		   			// ads are only shown on tall enough screens
		   			Display display = getWindowManager().getDefaultDisplay(); 
		   			int height = display.getHeight();  // deprecated
		   			// Height is in raw pixels, so 800 qualifies and 799 does not. Shorter screens
		   			// get neither an ad nor pro.
		   			if (height >= 800) {
		   			showAd();
		   		 }
		
		   	} else {
		   		pro = true;
		   	}
		   }
		};
		
		@Override
	    protected void onDestroy() {
	        super.onDestroy();
	        if (mService != null) {
	            // Unbinds only while a connection is recorded in mService.
	            unbindService(mServiceConn);
	        }
		}
	
	
	// END BILLING STUFF
	
	protected void showAd() {
		// Look up the AdView as a resource and load a request.
	    AdView adView = (AdView) findViewById(R.id.ad);
	    
	    // Looks up the AdView with id ad in the current content view, so it relies on
	    // setContentView having already run. The request is built with nothing added to the
	    // builder.
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
		
	}
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Binding starts before the layout is set. The connection callback, which may call showAd,
	    // is delivered on the main thread and so runs only after onCreate has finished.
	    bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
	            mServiceConn, Context.BIND_AUTO_CREATE);
	    
	    // Android requires window features to be requested before setContentView, so this line
	    // must stay above it.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.timetablemenu);
	    
	    // Set the theme!
	    theLayout = (LinearLayout) findViewById(R.id.MainLayout);
	    SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
	    // When no preference is stored, the default is "10", which Theme.setBg maps to bg0.
	    String bgpref = settings.getString("BGPREF", "10");
		Theme.setBg(bgpref, theLayout);
		
		
		 spinner = (Spinner) findViewById(R.id.levelSpinner);
		 spinner.setPrompt("Which times table?");
		 
		 
		 
		 // Two-argument objects mean "up to" that table (singular false). Three-argument ones
		 // passed true mean that table alone. Both kinds carry the table number in timesTableUpto.
		 TimesTableSpinnerObject tt_1 = new TimesTableSpinnerObject("Only 1",1,true);	
		 TimesTableSpinnerObject tt_u2 = new TimesTableSpinnerObject("Up to 2",2);
		 TimesTableSpinnerObject tt_2 = new TimesTableSpinnerObject("Only 2",2,true);
		 TimesTableSpinnerObject tt_3 = new TimesTableSpinnerObject("Only 3",3,true);
		 TimesTableSpinnerObject tt_u4 = new TimesTableSpinnerObject("Up to 4",4);
		 TimesTableSpinnerObject tt_4 = new TimesTableSpinnerObject("Only 4",4,true);
		 TimesTableSpinnerObject tt_u6 = new TimesTableSpinnerObject("Up to 6",6);
		 TimesTableSpinnerObject tt_5 = new TimesTableSpinnerObject("Only 5",5,true);
		 TimesTableSpinnerObject tt_6 = new TimesTableSpinnerObject("Only 6",6,true);
		 TimesTableSpinnerObject tt_u8 = new TimesTableSpinnerObject("Up to 8",8);
		 TimesTableSpinnerObject tt_7 = new TimesTableSpinnerObject("Only 7",7,true);
		 TimesTableSpinnerObject tt_8 = new TimesTableSpinnerObject("Only 8",8,true);
		 TimesTableSpinnerObject tt_u10 = new TimesTableSpinnerObject("Up to 10",10);
		 TimesTableSpinnerObject tt_9 = new TimesTableSpinnerObject("Only 9",9,true);
		 TimesTableSpinnerObject tt_10 = new TimesTableSpinnerObject("Only 10",10,true);
		 TimesTableSpinnerObject tt_u12 = new TimesTableSpinnerObject("Up to 12",12);
		 
		 TimesTableSpinnerObject tt_11 = new TimesTableSpinnerObject("Only 11",11,true);
		 TimesTableSpinnerObject tt_12 = new TimesTableSpinnerObject("Only 12",12,true);
		 TimesTableSpinnerObject tt_13 = new TimesTableSpinnerObject("Only 13",13,true);
		 TimesTableSpinnerObject tt_14 = new TimesTableSpinnerObject("Only 14",14,true);
		 TimesTableSpinnerObject tt_15 = new TimesTableSpinnerObject("Only 15",15,true);
		 TimesTableSpinnerObject tt_u15 = new TimesTableSpinnerObject("Up to 15",15);
		 
		 
		
		// The array order is the order shown in the spinner, and each entry's label comes from its
		// toString, which returns its text.
		ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, 
			        new TimesTableSpinnerObject[] { 	// can add to here 
						tt_1,			// 1		
							
						tt_2,			// 2		
						tt_u2,			// up to 2
						
						
						tt_3,			// 3

						tt_4,			// 4
						tt_u4,			// up to 4
						
						tt_5,			// 5
						tt_6,			// 6
						tt_u6,			// up to 6
						
						tt_7,			// 7
						tt_8,			// 8		
						tt_u8,			// up to 8
						
						tt_9,			// 9		
						tt_10,			// 10		
						tt_u10,			// up to 10

						tt_11,			// 11
						tt_12,			// 12
						tt_u12,			// up to 12
						
						
						tt_13,			// 13
						tt_14,			// 14
						tt_15,			// 15
						tt_u15,			// up to 15
						
						
						}
			        
			        		);
		
		
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
		
		Button buttonTTMaster = (Button) findViewById(R.id.buttonStart);
		buttonTTMaster.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				TimesTableSpinnerObject selected = (TimesTableSpinnerObject)(spinner.getSelectedItem()); 
				// The table number is passed as DIFFICULTY, and showGameScreen reads the same
				// selection again to choose the mode.
				int diff = selected.timesTableUpto;
	    
			   showGameScreen(diff); 
				
			}
		});
		
		
		toggleButton = (ToggleButton) findViewById(R.id.randomToggle);
		
	}
	
	private void showGameScreen(int diff) {
		
		
		Intent countdown = new Intent(this, CountdownScreen.class);
			
		TimesTableSpinnerObject selected = (TimesTableSpinnerObject)(spinner.getSelectedItem()); 
		// Example: "Only 7" sends MODE_TIMES_TABLEMASTER_SINGULAR with DIFFICULTY 7, while "Up to
		// 8" sends MODE_TIMES_TABLEMASTER with DIFFICULTY 8.
		if (selected.singular) {
			countdown.putExtra("GAMEMODE", MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR);
		} else {
			countdown.putExtra("GAMEMODE", MathsGame.MODE_TIMES_TABLEMASTER);
		}
		countdown.putExtra("DIFFICULTY", diff);
		countdown.putExtra("NUMQUESTIONS", numberOfQuestions);
		// Sound is on unless SOUNDENABLED has been stored as false.
		countdown.putExtra("SOUNDSTATUS",getSoundStatus());
		
		
		countdown.putExtra("RANDOMQUESTIONS", toggleButton.isChecked());
		startActivity(countdown);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item id 0 given here is the id matched by case 0 in onOptionsItemSelected.
		menu.add(0, 0, 0, "How to play").setIcon(R.drawable.info);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		   switch (item.getItemId()) {
		   case 0:
			String message = "Times Table Master" + "\n\n"
		   			+ "Knowing your times table is an essential life skill.  This mode will help you get quick at it.  "
		   			+ "\n\n"
		   			+ "You should start off by practicing your times table up to what you have learnt so far, but you should not be shy to try out the times tables you have not learnt yet.  This is a great way to learn!"
		   			+ "\n\n"
		   			+ "Take your time too.  If you are slow to start off with, that is OKAY!  If you keep practising, you will get  even quicker and with daily dedication, you will be a Times Table Master sooner than you think."
		   			+ "";

		   	
			new AlertDialog.Builder(this)
			.setMessage(message).setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							// Empty handler: pressing OK only dismisses the dialog.
							public void onClick(DialogInterface dialog, int whichButton) {
							}

							
						}).show();
		   	break;
		   }
		   // Returns true for every item; ids other than 0 are ignored.
		   return true;
		}

	private boolean getSoundStatus() {
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		return settings.getBoolean("SOUNDENABLED", true);
		
	}
	
	/**
	 * Spinner entry that pairs a label with a table number and a flag for whether only that single
	 * table is drilled.
	 */
	private class TimesTableSpinnerObject {
		
		String text;
		int timesTableUpto;
		boolean singular;
		
		public TimesTableSpinnerObject(String t, int i) {
			text = t;
			timesTableUpto = i;
			singular = false;
		}
		
		public TimesTableSpinnerObject(String t, int i,boolean sing) {
			text = t;
			timesTableUpto = i;
			singular = sing;
		}
		
				
		public String toString() {
			return text;
		}
		
	}
	
}
