/*
 * Shows six player-slot buttons that let the user log in as a stored player, create a player in an
 * empty slot, or long-press a named slot to edit or delete that player. onCreate binds the in-app
 * billing service, and its connection callback either sets pro or loads a banner ad. Taps reach
 * customize, which opens UserMenuNewUser under request 456. onActivityResult applies the add,
 * update or delete it returns through MathsUserManager and the shared preferences. onResume
 * redraws the labels from the stored user list, and each label then decides what its button does
 * on a tap.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seltatia.mathsworkout.model.MathsUser;
import com.seltatia.mathsworkout.model.MathsUserManager;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class UserMenu extends Activity {
	private LinearLayout theLayout;
	private Button addNewUserButton;
	private Button addNewUserButton2;
	private Button addNewUserButton3;
	private Button addNewUserButton4;
	private Button addNewUserButton5;
	private Button addNewUserButton6;
	IInAppBillingService mService;
	/**
	 * Stays false until the billing callback finds an owned in-app item, so slot taps made before
	 * the service connects are handled as non-pro.
	 */
	private boolean pro = false;

	@Override
	protected void onDestroy() {
	  super.onDestroy();
	  if (mService != null) {
	      unbindService(mServiceConn);
	  }
	}
	
	/**
	 * Runs when the bindService call in onCreate succeeds, and sets both mService and pro.
	 * onDestroy unbinds only once mService has been set here.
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
	       
	       ArrayList<String> ownedSkus = null;
	       String continuationToken = null;
	       
		try {
			// Requests billing API version 3 for "inapp" items with a null continuation token,
			// which asks for the first page of purchases. Any exception leaves ownedSkus null, and
			// the user is then treated as non-pro.
			Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", continuationToken);

			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	       
	       
		// Any owned item at all turns on pro; which SKU was bought is not checked.
		if (ownedSkus!=null && ownedSkus.size()>0) {
			pro=true;
		} else {
		       // show ad 
			Display display = getWindowManager().getDefaultDisplay(); 
		     	int height = display.getHeight();    
		    	// The height is in pixels, so a display 800 pixels or taller gets the banner and a
		    	// shorter one never does.
		    	if (height>=800) {		
		           showAd();
			}    	    
		}	   
	   }
	};
	
	protected void showAd() {
		AdView mAdView = (AdView) findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		mAdView.loadAd(adRequest);
	}
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The explicit package limits the bind to the Play Store billing service; mServiceConn
		// receives the result asynchronously.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);       

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.usermenu);
		
		theLayout = (LinearLayout)findViewById(R.id.MainLayout);
		
		// The "BGPREF" background falls back to "10", the same default UserMenuNewUser uses for a
		// new player's wallpaper.
		SharedPreferences prefs = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		String bgpref = prefs.getString("BGPREF", "10");   
		Theme.setBg(bgpref, theLayout);		

		
		addNewUserButton = (Button) findViewById(R.id.buttonUser1);		
		addNewUserButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label is the only record of slot state: "Available Slot" means empty, and
				// any other text is taken as a player name to log in as.
				if (addNewUserButton.getText().equals("Available Slot")) {
					customize(1, true, "");
				} else {
					setLoggedInUser(addNewUserButton.getText().toString(), true);					
				}
			}
		});
		
		// Long-press on an empty slot does nothing but still returns true, which consumes the
		// event so no normal click follows.
		addNewUserButton.setOnLongClickListener(new View.OnLongClickListener () {
			public boolean onLongClick(View arg0) {
				if (!addNewUserButton.getText().equals("Available Slot")) {
					customize(1, false, addNewUserButton.getText().toString());
				}
				return true;
			}});
		
		addNewUserButton2 = (Button) findViewById(R.id.buttonUser2);
		addNewUserButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (addNewUserButton2.getText().equals("Available Slot")) {
					customize(2, true, "");
				} else {
					setLoggedInUser(addNewUserButton2.getText().toString(), true);					
				}
			}
		});
		
		addNewUserButton2.setOnLongClickListener(new View.OnLongClickListener () {
			public boolean onLongClick(View arg0) {
				if (!addNewUserButton2.getText().equals("Available Slot")) {
					customize(2, false, addNewUserButton2.getText().toString());
				}
				return true;
			}});
		
		addNewUserButton3 = (Button) findViewById(R.id.buttonUser3);
		addNewUserButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (addNewUserButton3.getText().equals("Available Slot")) {
					// Slots 3 to 6 create a player only when pro is set; otherwise the tap goes to
					// the upgrade screen, while slots 1 and 2 always allow creation.
					if (pro) {
						customize(3, true, "");
					} else {
						upgrade();
					}
				} else {
					setLoggedInUser(addNewUserButton3.getText().toString(), true);					
				}
			}
		});
		
		addNewUserButton3.setOnLongClickListener(new View.OnLongClickListener () {
			public boolean onLongClick(View arg0) { 
				if (!addNewUserButton3.getText().equals("Available Slot")) {
					customize(3, false, addNewUserButton3.getText().toString());
				}		

				return true;
			}});
		
		
		addNewUserButton4 = (Button) findViewById(R.id.buttonUser4);
		addNewUserButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (addNewUserButton4.getText().equals("Available Slot")) {
					if (pro) {
						customize(4, true, "");
					} else {
						upgrade();
					}
				} else {
					setLoggedInUser(addNewUserButton4.getText().toString(), true);					
				}
			}
		});
		
		addNewUserButton4.setOnLongClickListener(new View.OnLongClickListener () {
			public boolean onLongClick(View arg0) {
				if (!addNewUserButton4.getText().equals("Available Slot")) {
					customize(4, false, addNewUserButton4.getText().toString());
				}
				return true;
			}});		
		
		
		
		addNewUserButton5 = (Button) findViewById(R.id.buttonUser5);		
		addNewUserButton5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (addNewUserButton5.getText().equals("Available Slot")) {
					if (pro) {
						customize(5, true, "");
					} else {
						upgrade();
					}
				} else {
					setLoggedInUser(addNewUserButton5.getText().toString(), true);					
				}
			}
		});
		
		addNewUserButton5.setOnLongClickListener(new View.OnLongClickListener () {
			public boolean onLongClick(View arg0) {
				if (!addNewUserButton5.getText().equals("Available Slot")) {
					customize(5, false, addNewUserButton5.getText().toString());
				}
				return true;
			}});	
		
		
		addNewUserButton6 = (Button) findViewById(R.id.buttonUser6);
		addNewUserButton6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (addNewUserButton6.getText().equals("Available Slot")) {
					if (pro) {
						customize(6, true, "");
					} else {
						upgrade();
					}
				} else {
					setLoggedInUser(addNewUserButton6.getText().toString(), true);					
				}
			}
		});
		
		addNewUserButton6.setOnLongClickListener(new View.OnLongClickListener () {
			public boolean onLongClick(View arg0) {
				if (!addNewUserButton6.getText().equals("Available Slot")) {
					customize(6, false, addNewUserButton6.getText().toString());
				}
				return true;
			}});		
	}
	
	/**
	 * The presetnumber extra tells UserMenuNewUser which slot this is, and it comes back as
	 * "preset" so a delete can clear the right button.
	 */
	private void customize(int presetnumber, boolean newuser, String username) {
		// updating supported for setting background and removing user.
		Intent intent = new Intent(this, UserMenuNewUser.class);
		intent.putExtra("presetnumber", presetnumber);	
		// The username extra is sent only when editing an existing player, so the editor starts
		// with its delete button disabled and leaves existingusername out of the reply for new
		// players.
		if (!(newuser==true) && username.length()>0) {
			intent.putExtra("username", username);	
		}
		startActivityForResult(intent, 456);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The custom result code 786 marks a delete confirmed in UserMenuNewUser, and it is
		// checked before the request code.
		if (data!=null && resultCode==786) {
			String existingusername = data.getExtras().getString("existingusername");
			int preset = data.getExtras().getInt("preset");
			
			
			MathsUserManager man = new MathsUserManager();
			// Nothing is saved or relabelled when deleteUser returns false, for example when the
			// name is not found.
			if (man.deleteUser(existingusername)) {
				man.saveUsers();
				setButtonLabel(preset, "Available Slot");				
				Toast.makeText(this, "Player "+existingusername+" deleted", Toast.LENGTH_SHORT).show();	
				
				SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
				String loggedInUserName = settings.getString("username", "Default");
				// Without this reset the preferences would keep naming a player who no longer
				// exists.
				if (loggedInUserName.equals(existingusername)) {
			    	  // user was logged in... now deleted, so revert them to default.
				      SharedPreferences.Editor editor = settings.edit();
				      editor.putString("username", "Default");
				      editor.commit();   					
				}
				
				// Relabels every slot from the saved list, so the remaining names are redrawn in
				// list order and the last slots become "Available Slot".
				initButtonLabels();
			}
			
				
			
		} else if (data!=null && requestCode==456) {

			// Any other result carrying data for request 456, RESULT_OK included, is handled here
			// as an add or an update.
			String existingusername = data.getExtras().getString("existingusername");
			String username = data.getExtras().getString("newusername");
			String bgpref = data.getExtras().getString("bg");
			
			MathsUserManager man = new MathsUserManager();
			MathsUser u = new MathsUser(username);
			u.setBackgroundPreference(bgpref);
			
			// Updated an existing user
			if (existingusername!=null && existingusername.length()>0) {
				man.updateUser(existingusername, u);
				man.saveUsers();
				
			    Toast.makeText(this, "Player "+username+" updated", Toast.LENGTH_SHORT).show();
				
				SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
				String loggedInUserName = settings.getString("username", "Default");
				// Logs in again under the possibly renamed player without closing this menu, so
				// the stored name and the background stay in step.
				if (loggedInUserName.equals(existingusername)) {
			    	  // user was logged in... since they may have edited the name, 
			    	  // we need to login with the updated name.
					setLoggedInUser(username, false);	
				}
			} else {
				// No label is set here; onResume runs after onActivityResult and redraws the new
				// name from the saved list.
				man.addNewUser(u);
				man.saveUsers();	
				
				Toast toast = Toast.makeText(this, 
						"Player "+username+" was added.\n" +
						"Tap name to change to that player.", 
						Toast.LENGTH_LONG);	
				toast.show();		
				
			}	
		}	
	}
	
	
	/**
	 * Numbers outside 1 to 6 match no case and are silently ignored.
	 */
	private void setButtonLabel(int presetnumber, String presettext) {
		switch (presetnumber) {
			case 1:
				addNewUserButton.setText(presettext);
				break;
			case 2:
				addNewUserButton2.setText(presettext);
				break;
			case 3:
				addNewUserButton3.setText(presettext);
				break;
			case 4:
				addNewUserButton4.setText(presettext);
				break;
			case 5:
				addNewUserButton5.setText(presettext);
				break;
			case 6:
				addNewUserButton6.setText(presettext);
				break;
			
		}
	}
	
	/**
	 * Example: with 2 stored users, slots 1 and 2 show their names and slots 3 to 6 show
	 * "Available Slot".
	 */
	private void initButtonLabels() {
		MathsUserManager man = new MathsUserManager();
		ArrayList<MathsUser> users = man.getUsers();
		int size = users.size();
		
		if (size>0) {
			for (int i=0; i<size; i++) {
				MathsUser existingUser = users.get(i);
				setButtonLabel(i+1, existingUser.getUserName());
			}			
		}	
		
		// With 0 users nothing is changed, so the layout's own labels remain. With more than 6
		// users the extra entries map to slots 7 and above, which setButtonLabel ignores.
		if (size > 0 && size <=6) {
			for (int i=(size+1); i<=6; i++) {
				setButtonLabel(i, "Available Slot");
			}			
		}			
		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		initButtonLabels();
	}	
	
	/**
	 * Stores the name under "username" and applies that player's background. The activity closes
	 * only when closeActivity is true.
	 */
	private void setLoggedInUser(String username, boolean closeActivity) {
		MathsUserManager man = new MathsUserManager();
		MathsUser user = man.getUser(username);

	      SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
	      SharedPreferences.Editor editor = settings.edit();
	      editor.putString("username", username);
	      editor.commit();	
	      
	      // Assumes getUser found the player, since the name came from a button label or an update
	      // that was just made.
	      Theme.setBg(user.getBackgroundPreference(),theLayout);
	      
	      if (closeActivity==true) {
			  Toast.makeText(this, "Welcome "+username, Toast.LENGTH_SHORT).show();
		      this.finish();		      
	      }
	}
	
	/**
	 * Called for taps on empty slots 3 to 6 when pro is false; it shows the limit message and
	 * opens the Upgrade screen.
	 */
	private void upgrade() {
		  Toast toast = Toast.makeText(this, 
					"Only a maximum of 2 player profiles can be used in this version.", 
					Toast.LENGTH_LONG);					
			toast.show();
			
			Intent countdown = new Intent(this, Upgrade.class);
			startActivity(countdown);		
	}	
}
