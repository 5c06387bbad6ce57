/*
 * Lets the user browse background themes with previous and next buttons or horizontal flings,
 * previewing each one through Theme.setBg. The starting index comes from the launching intent's
 * "bg" extra. Pressing done hands the index back in the same string form with RESULT_OK. All three
 * inputs share currentTheme and wrap it within 0 to MaxThemes inclusive. MaxThemes stays 10 until
 * the billing service connects and reports at least one owned in-app item, which raises it to 35.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class ThemeSelector extends Activity {
	
	/**
	 * Fling limits in pixels: a swipe counts only if it drifts vertically no more than 250,
	 * travels horizontally more than 120, and moves faster than 200 pixels per second along x.
	 */
	private final static int SWIPE_MAX_OFF_PATH = 250;
	private final static int SWIPE_MIN_DISTANCE = 120;
	private final static int SWIPE_THRESHOLD_VELOCITY = 200;
	
	private GestureDetector gestureDetector;
	private LinearLayout theLayout;
	/**
	 * Highest reachable index, inclusive, so 10 allows eleven themes (0 to 10) and 35 allows
	 * thirty-six.
	 */
	private int MaxThemes = 10;
	private LinearLayout viewFlipper;
	private View.OnTouchListener gestureListener;
	private int currentTheme = 0;
	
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
				// Uses API version 3 and asks for the first page of owned one-time products (the
				// continuation token is null). Only a RESPONSE_CODE of 0 fills ownedSkus.
				ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				 if (response == 0) {
					 ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				 } 
	   		 } catch (Exception e) {
				// A failed remote call leaves ownedSkus null, so the limit stays at 10.
				e.printStackTrace();
			}
	   		 
	   		 // any owned purchase unlocks the extra themes
	   		 if ((ownedSkus == null) || (ownedSkus.size() <= 0)) {
	   			 setMaxThemes(10);
	   		 } else {
	   			 setMaxThemes(35);
	   		 }
	   		 
	   		
	   }
	};
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            unbindService(mServiceConn);
        }
	}

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
	            mServiceConn, Context.BIND_AUTO_CREATE);

	    setContentView(R.layout.themeselector);
	    
	    theLayout = (LinearLayout) findViewById(R.id.MainLayout);
	    
		// The launching intent must carry extras with a "bg" string that holds a plain integer;
		// otherwise getString or parseInt throws and the screen fails to open.
		String bgpref = this.getIntent().getExtras().getString("bg"); 
		
		Theme.setBg(bgpref, theLayout);
		currentTheme = Integer.parseInt(bgpref);
		
	    // Gesture detection
	   viewFlipper = (LinearLayout) findViewById(R.id.MainLayout);
	    gestureDetector = new GestureDetector(new MyGestureDetector());
	    gestureListener = new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            return gestureDetector.onTouchEvent(event);
	        }
	    };
	    
	    
	    // DETECT BUTTONS
	    Button prevTheme = (Button) findViewById(R.id.Button01);
		prevTheme.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Wrap-around example: previous at 0 gives -1, which becomes MaxThemes, so 10 or
				// 35 depending on what billing reported.
				currentTheme--;
				if (currentTheme < 0) {
					currentTheme = getMaxThemes();
				}
				Theme.setBg(Integer.toString(currentTheme), theLayout);
			}
		});
		
		Button doneTheme = (Button) findViewById(R.id.Button02);
		doneTheme.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("bg", Integer.toString(currentTheme));
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});
	    
	    Button nextTheme = (Button) findViewById(R.id.Button03);
	    nextTheme.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				currentTheme++;
				// Example: with MaxThemes 10, next from 10 gives 11, which passes the limit and
				// wraps to 0.
				if (currentTheme > getMaxThemes() ) {
					currentTheme = 0;
				}
				Theme.setBg(Integer.toString(currentTheme), theLayout);
			}
		});

	}
	
	 /**
	  * Returning true without calling super consumes every key press, back included, so the done
	  * button is the only way shown here to leave with a result.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        return true;
	 }
	
	 @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        if (gestureDetector.onTouchEvent(event))
	        	return true;  
	        else
	        	return false;
	 }
	 
	 public int getMaxThemes() {
		return MaxThemes;
	}

	public void setMaxThemes(int maxThemes) {
		MaxThemes = maxThemes;
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	            try {
	                // A fling that drifts more than 250 pixels vertically, for example from y 100
	                // to y 400, is ignored whatever its horizontal travel.
	                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                    return false;
	                // right to left swipe
	                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                	currentTheme++;
	    				if (currentTheme > getMaxThemes()) {
	    					currentTheme = 0;
	    				}
	    				Theme.setBg(Integer.toString(currentTheme), theLayout);
	                    
	                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                    // Left-to-right branch: x moving from 100 to 300 is 200 pixels, over 120,
	                    // so at enough speed the previous theme is shown.
	                    currentTheme--;
						if (currentTheme < 0) {
							currentTheme = getMaxThemes();
						}
						Theme.setBg(Integer.toString(currentTheme), theLayout);

	                    
	                }
	            } catch (Exception e) {
	            }
	            // Returns false even after changing the theme, so onTouchEvent reports the fling
	            // as not consumed.
	            return false;
	        }
	    }
}
