/*
 * Upgrade offer screen that sells the one-time "pro" in-app item through the Play billing service.
 * onCreate binds the service and fades the layout in. The upgrade button asks the bound service
 * for a buy intent and launches it with request code 1001, and onActivityResult handles the
 * outcome. On success, or when the result code is 7, the offer is replaced by a message and a
 * button that ends the process, so the next launch reruns the ownership checks. The no-thanks
 * button just closes the screen.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

public class Upgrade extends Activity {
	
	private Animation fadeinAnimation;
	
	// BILLING STUFF
		IInAppBillingService mService;
		/**
		 * mService stays null until the connection callback runs, and the upgrade button depends
		 * on it being set.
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
		   }
		};
		
		@Override
	    protected void onDestroy() {
	        super.onDestroy();
	        if (mService != null) {
	            unbindService(mServiceConn);
	        }
		}
	
	
	// END BILLING STUFF
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                mServiceConn, Context.BIND_AUTO_CREATE); 
        
        setContentView(R.layout.upgrade);
        
        fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.slight_up);
        LinearLayout l = (LinearLayout) findViewById(R.id.MainLayout);
        
        l.startAnimation(fadeinAnimation);
        
        Button upButton = (Button) findViewById(R.id.buttonUpgrade);
        upButton.setOnClickListener( new View.OnClickListener() {
			   public void onClick(View v) {
				   
				   // Any exception, for example from tapping before mService is connected or from
				   // a missing BUY_INTENT, is swallowed and the tap does nothing visible.
				   try {
			        	// Uses API version 3 and product id "pro" of type inapp. The last argument
			        	// is the developer payload string that the billing API returns with the
			        	// purchase data.
			        	Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), 
			        			"pro", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			        	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			        	
			        	// Request code 1001 must match the check in onActivityResult. The three
			        	// zeros are the fill-in intent's flag mask, flag values and extra flags.
			        	startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 
			     				   Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				   } catch (Exception e) {
					   
				   }
			   }
		    }); 
        
        Button noButton = (Button) findViewById(R.id.buttonNoThanks);
        noButton.setOnClickListener( new View.OnClickListener() {
			   public void onClick(View v) {
				  finish();
			   }
		    }); 
        
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
	   if (requestCode == 1001) {           
	      int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	      String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

	      if (resultCode == RESULT_OK) {
	         try {
	            // The purchase JSON must contain productId; otherwise getString throws
	            // JSONException and the "Purchase error" toast is shown instead.
	            JSONObject jo = new JSONObject(purchaseData);
	                    String sku = jo.getString("productId");
	           
	            Toast.makeText(this, "Congratulations!  You are now Pro.",
	         				Toast.LENGTH_LONG).show();
	            
	      		TextView tv = new TextView(this); 
	      		tv.setText("Thanks for your purchase and supporting Math Workout.\n\nIMPORTANT: You must restart the app for your upgrade changes to take effect.  If you continue to see ads after you have restarted, try restarting your phone and make sure you have an Internet connection." );
	      		tv.setTextColor(Color.BLACK);
	      		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	      				        
	      			Button button = new Button(this);
	      	        button.setText("Restart App");
	      	        button.setOnClickListener( new View.OnClickListener() {
	      			   public void onClick(View v) {
	      						// Ending the process makes the next launch bind again, and the
	      						// purchase checks in each screen's onServiceConnected run only at
	      						// that point.
	      						System.exit(0);				   }
	      		    });
	      			
	      	        LinearLayout layout = (LinearLayout) findViewById(R.id.MainLayout);
	      	        
		            // Clears the offer views so only the thank-you text and the restart button
		            // remain.
		            layout.removeAllViewsInLayout();
		      				
	      	        layout.addView(tv);
	      	        layout.addView(button);
	      	        
	            
	          } catch (JSONException e) {
	            Toast.makeText(this, "Purchase error",
	         				Toast.LENGTH_LONG).show();
	            e.printStackTrace();
	          }
	      }  else  if (resultCode == 7) {
	    	  // Same replacement of the layout as in the success branch, with restore wording and
	    	  // larger text.
	    	  Toast.makeText(this, "Purchase Restored",
		         				Toast.LENGTH_LONG).show();
	    	
	    	  TextView tv = new TextView(this); 
	    		tv.setText("You have successfully restored your purchase!  You need to restart the app for your upgrade changes to take effect.  Tap the button below." );
	    		tv.setTextColor(Color.BLACK);
	    		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	    				        
	    			Button button = new Button(this);
	    	        button.setText("Restart App");
	    	        button.setOnClickListener( new View.OnClickListener() {
	    			   public void onClick(View v) {
	    						System.exit(0);				   }
	    		    });
	    			
	    	        LinearLayout layout = (LinearLayout) findViewById(R.id.MainLayout);
	    	        
		            layout.removeAllViewsInLayout();
		      				
	    	        layout.addView(tv);
	    	        layout.addView(button);
	    	  
	      }
	   }
	}

}
