/*
 * Lets the player choose the number of questions, the keypad type and the difficulty. Keypad and
 * difficulty changes are written to the current user's record at once through MathsUserManager;
 * the current user is the "username" preference, defaulting to "Default". A question-count button
 * saves the count, returns it in the result Intent with RESULT_OK, and finishes. Medium and Hard
 * are gated by unlock flags from shared preferences, and clicking a locked one switches back to
 * Easy and shows a dialog. The Play billing service is bound at start; on connection it marks the
 * screen pro if any in-app item is owned, and otherwise loads an ad when the display is at least
 * 800 pixels high.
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
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.MathsGame;
import com.seltatia.mathsworkout.model.MathsUser;
import com.seltatia.mathsworkout.model.MathsUserManager;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class optionQuestions extends Activity
{
	private LinearLayout theLayout;
	private int difficulty=MathsGame.DIFFICULTY_EASY;
	private int padtype=1;
	private int questions=20;
	/**
	 * Both unlock flags stay false until checkIfModesUnlocked runs at the end of onCreate.
	 */
	private boolean difficultyMedUnlocked=false;
	private boolean difficultyHardUnlocked=false;
	private boolean pro=false;
	IInAppBillingService mService;
	
	/**
	 * These callbacks arrive on the main thread after bindService, so they run after onCreate has
	 * inflated the layout that showAd needs.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);

           //billing
			ArrayList<String> ownedSkus=null;
			try{
			    // Billing API version 3 with a null continuation token, so only the first page of
			    // owned items is read; response code 0 means success.
			    Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
			    int response = ownedItems.getInt("RESPONSE_CODE");
			    if (response == 0) {
			    	ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			    }
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Owning any item at all counts as pro; a failed query or an empty list takes the ad
			// branch.
			if(ownedSkus!=null && ownedSkus.size()>0){
				pro=true;
			}else{
				Display display = getWindowManager().getDefaultDisplay();
				if(display.getHeight()>=800){
					showAd();
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // mService is null if the connection never came up or was lost, and unbinding is skipped
	    // in that case.
	    if (mService != null) {
	        unbindService(mServiceConn);
	    }
	}
	protected void showAd(){
		AdView adView = (AdView)this.findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder()
		    .build();
		adView.loadAd(adRequest);	
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent serviceIntent =  new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.optionsquestions);
		checkAPIVersions();
		theLayout=(LinearLayout)findViewById(R.id.MainLayout);
		SharedPreferences preferences = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		// The background preference defaults to "10" when unset.
		String bg=preferences.getString("BGPREF","10");
		Theme.setBg(bg, theLayout);
		Button b10=(Button)findViewById(R.id.button10Questions);
		b10.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				questions=10;
				sortoutResult();
			}
		});
		Button b20=(Button)findViewById(R.id.button20Questions);
		b20.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				questions=20;
				sortoutResult();
			}
		});
		Button b50=(Button)findViewById(R.id.button50Questions);
		b50.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				questions=50;
				sortoutResult();
			}
		});	
		
		// Keypad codes: 1 is the telephone layout and 2 is the calculator layout.
		RadioButton telephoneButton = (RadioButton)this.findViewById(R.id.padTypeTelephone); 
		telephoneButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				if(isChecked){
						saveDefaultPadType(1);
				}
			}
		});		
		RadioButton calculatorButton = (RadioButton)this.findViewById(R.id.payTypeCalculator); 
		calculatorButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				if(isChecked){
						saveDefaultPadType(2);
				}
			}
		});
		final RadioButton easyButton = (RadioButton)this.findViewById(R.id.difficultyEasyRadio); 
		easyButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				if(isChecked){
					difficulty=MathsGame.DIFFICULTY_EASY;
					saveDefaultDifficulty(difficulty);
				}
			}
		});
		final RadioButton medButton = (RadioButton)this.findViewById(R.id.difficultyMediumRadio); 
		medButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				if(isChecked){
						difficulty=MathsGame.DIFFICULTY_MEDIUM;
						saveDefaultDifficulty(difficulty);
				}
			}
		});		
		// Android toggles the check before calling this click listener, so a locked Medium has
		// already been saved by the listener above. This handler then checks Easy and saves Easy
		// again.
		medButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(difficultyMedUnlocked==false){
					String lockedMsg="LOCKED!" +
							"\n\nYou need to complete 20 Easy questions in the I'm Feeling Clever mode, within "+MathsGame.PASS_EASY_TIME+" seconds to unlock Medium!\n\n" +
							"Think that is an impossible task? If you practice for a few mins each day, you will naturally get quicker and your memory recollection will also improve.  Try it!";
					easyButton.setChecked(true);
					saveDefaultDifficulty(MathsGame.DIFFICULTY_EASY);
					showUnlockMsg(lockedMsg);
				}
			}
		});
		RadioButton hardButton = (RadioButton)this.findViewById(R.id.difficultyHardRadio); 
		hardButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				if(isChecked){
					difficulty=MathsGame.DIFFICULTY_HARD;
					saveDefaultDifficulty(difficulty);
				}
			}
		});
		hardButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(difficultyHardUnlocked==false){
					String lockedMsg="LOCKED!" +
							"\n\nYou need to complete 20 Medium questions in the I'm Feeling Clever mode, within "+MathsGame.PASS_MEDIUM_TIME+" seconds to unlock Hard!\n\n" +
							"You will make better progress on this challenge if you practice the Addition and Subtraction exercises and then Multiplication and Division exercises regularly.  " +
							"When you get good, Maths Workout will recommend you try the I'm Feeling Clever challenge.\n\n";
					showUnlockMsg(lockedMsg);
					easyButton.setChecked(true);
					saveDefaultDifficulty(MathsGame.DIFFICULTY_EASY);
				}
			}
		});
		
		// Restoring the saved choice with setChecked fires the checked-change listeners, which
		// write the same value back. It does not fire the click listeners, so a stored Medium or
		// Hard is shown without the lock check.
		difficulty=getDefaultDifficulty();
		if(difficulty==MathsGame.DIFFICULTY_EASY){
			easyButton.setChecked(true);
		}else if(difficulty==MathsGame.DIFFICULTY_MEDIUM){
			medButton.setChecked(true);
		}else{
			hardButton.setChecked(true);
		}
		// Any stored pad type other than 1 selects the calculator button.
		if(getDefaultPadType()==1){
			telephoneButton.setChecked(true);
		}else{
			calculatorButton.setChecked(true);
		}
		// Absent keys leave both modes locked.
		checkIfModesUnlocked();
	}
	private void checkIfModesUnlocked() {
			SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
			difficultyMedUnlocked=settings.getBoolean("MEDIUMUNLOCKED",false);
			difficultyHardUnlocked=settings.getBoolean("HARDUNLOCKED",false);

	}
	/**
	 * Builds a fresh manager on each call; if the named user is not found, nothing is saved.
	 */
	private void saveDefaultDifficulty(int difficulty){
			SharedPreferences prefs = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
			String username=prefs.getString("username", "Default");
			MathsUserManager man=new MathsUserManager();
			MathsUser user=man.getUser(username);
			if(user!=null){
				user.setDefaultDifficulty(difficulty);
				man.saveUsers();
			}
	}
	
	/**
	 * Same lookup as saveDefaultDifficulty; the count is dropped when the user does not exist.
	 */
	private void saveNumberOfQuestions(int questions){
			SharedPreferences prefs = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
			String username=prefs.getString("username", "Default");
			MathsUserManager man=new MathsUserManager();
			MathsUser user=man.getUser(username);
			if(user!=null){
				user.setNumberOfQuestions(questions);
				man.saveUsers();
			}
	}
	
	/**
	 * When the named user is missing, a user called "Default" with background "10" is created and
	 * saved first, then given the keypad and saved again.
	 */
	private void saveDefaultPadType(int padtype){
			SharedPreferences prefs = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
			String username=prefs.getString("username", "Default");
			MathsUserManager man=new MathsUserManager();
			MathsUser user=man.getUser(username);
			if(user==null){
				user=new MathsUser("Default");
				user.setBackgroundPreference("10");
				man.addNewUser(user);
				man.saveUsers();
			}
			if(user!=null){
				user.setKeypad(padtype);
				man.saveUsers();
			}
	}
	/**
	 * Creates the same "Default" user when the lookup fails, so the user is always non-null at the
	 * return and its stored difficulty is used.
	 */
	private int getDefaultDifficulty(){
			SharedPreferences prefs = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
			String username=prefs.getString("username", "Default");
			MathsUserManager man=new MathsUserManager();
			MathsUser user=man.getUser(username);
			if(user==null){
				user=new MathsUser("Default");
				user.setBackgroundPreference("10");
				man.addNewUser(user);
				man.saveUsers();
			}			
			return user!=null?user.getDefaultDifficulty():MathsGame.DIFFICULTY_EASY;
	}
	
	/**
	 * Unlike the difficulty lookup, this creates no user and falls back to 1, the telephone pad.
	 */
	private int getDefaultPadType()
	{
			SharedPreferences prefs = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
			String username=prefs.getString("username", "Default");
			MathsUserManager man=new MathsUserManager();
			MathsUser user=man.getUser(username);
			return user!=null?user.getKeypad():1;
	}

	/**
	 * For example, tapping the 50 button sets questions to 50, saves it, and returns extra
	 * "questions" = 50 before closing.
	 */
	public void sortoutResult()
	{
		saveNumberOfQuestions(questions);
		Intent data=new Intent();
		data.putExtra("questions",questions);
		// The question count is also stored on the player, as difficulty and pad type are, and
		// returned for the caller.
		setResult(RESULT_OK,data);
		finish();
	}
	
	/**
	 * The OK button has an empty handler and only dismisses the dialog.
	 */
	private void showUnlockMsg(String s){
		new AlertDialog.Builder(this)
		.setMessage(s)
		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {};
		})
		.show();

	}
	/**
	 * On platforms without SlidingDrawer, the logo drops to 22pt, the subtitle to 8pt, and the
	 * three question buttons to a 60-pixel height.
	 */
	private void checkAPIVersions()
	{
		try{
			Class.forName("android.widget.SlidingDrawer");
		}catch(ClassNotFoundException e){
			// SlidingDrawer missing: older platform, use smaller text and buttons
			TextView tv=(TextView)findViewById(R.id.LogoText);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,22);
			tv=(TextView)findViewById(R.id.SubTitleText);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,8);
			Button b=(Button)findViewById(R.id.button10Questions);
			b.setHeight(60);
			b=(Button)findViewById(R.id.button20Questions);
			b.setHeight(60);
			b=(Button)findViewById(R.id.button50Questions);
			b.setHeight(60);
		}
	}
}
