/*
 * Edits one player slot for UserMenu: entering a name, picking a wallpaper through ThemeSelector,
 * and optionally deleting the player. When the launching intent carries "username", the form
 * starts filled from the stored player and the delete button is enabled. The player's choice is
 * returned to UserMenu as RESULT_OK for a save or as 786 for a confirmed delete. Both replies
 * carry existingusername (when present), newusername, preset and bg.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seltatia.mathsworkout.model.MathsUser;
import com.seltatia.mathsworkout.model.MathsUserManager;

public class UserMenuNewUser extends Activity {

	private Button chooseWallpaperButton;
	/**
	 * Holds the wallpaper choice sent back as "bg". It starts at "10", is replaced by a stored
	 * player's preference, and is replaced again by a ThemeSelector result.
	 */
	private String bgpreference = "10";
	private LinearLayout theLayout;
	/**
	 * Becomes null when the intent has no "username" extra, which marks a new player and keeps
	 * existingusername out of the reply.
	 */
	private String existingusername = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.usermenunewuser);
		
		theLayout = (LinearLayout)findViewById(R.id.MainLayout);
		
		final int preset = getIntent().getExtras().getInt("presetnumber");
		Button addNewUserButton = (Button) findViewById(R.id.buttonDoneAddingNewUser);
		Button deleteUserButton = (Button) findViewById(R.id.buttonDeleteUser);
		chooseWallpaperButton = (Button) findViewById(R.id.buttonChooseWallpaper); 
		chooseWallpaperButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showWallPaperChooser();
			}			
		});

		final EditText username = (EditText) findViewById(R.id.userNameText);	
		
		username.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			    // Enter clears focus so the keyboard entry ends. Returning false leaves the key
			    // event unconsumed.
			    if(keyCode == KeyEvent.KEYCODE_ENTER) {
			     username.clearFocus();
			    }
			    return false;
			  }
			});		
		
		existingusername = getIntent().getExtras().getString("username");
		if (existingusername!=null && existingusername.length()>0) {
			username.setText(existingusername);
			MathsUserManager man = new MathsUserManager();
			MathsUser user = man.getUser(existingusername);
			bgpreference = user.getBackgroundPreference();
			
			chooseWallpaperButton.setText("Wallpaper "+bgpreference+" Selected");
			
			deleteUserButton.setEnabled(true);
		}
		
		addNewUserButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {    					
				// Names must be 1 to 7 characters long. For example "Samantha" has 8 and is
				// rejected with the warning toast, and nothing is returned.
				if (username.getText().toString().length()> 7 || username.getText().toString().length() == 0) {
					showWarningMsg();
				} else {	
					Intent data = new Intent();
					if (existingusername!=null) {
						data.putExtra("existingusername", existingusername);
					}
					data.putExtra("newusername", username.getText().toString());
					data.putExtra("preset", preset);
					data.putExtra("bg", bgpreference);
					setResult(RESULT_OK, data);
					finish();						
				}
			}
		});
		
		deleteUserButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {    					
				new AlertDialog.Builder(UserMenuNewUser.this)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle("Confirm Delete")
		        .setMessage("This user and all scores will be removed.  Are you sure you wish to continue?")
		        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	Intent data = new Intent();
						if (existingusername!=null) {
							data.putExtra("existingusername", existingusername);
						}
						data.putExtra("newusername", username.getText().toString());
						data.putExtra("preset", preset);
						data.putExtra("bg", bgpreference);
						
						// 786 is the result code UserMenu treats as a delete, and it checks that
						// code before anything else.
						setResult(786, data);
						finish();		
		            }
		        })
		        .setNegativeButton("No", null)
		        .show();				
				
												
			}
		});		
	}

	protected void showWarningMsg() {
		Toast toast = Toast.makeText(this, 
				"Player name is required and needs to be under 8 characters", 
				Toast.LENGTH_SHORT);
			toast.show();
	}	
	
	private void showWallPaperChooser() {
		Intent intent = new Intent(this, ThemeSelector.class);
		intent.putExtra("bg", bgpreference);
		// Request code 987 is the only one onActivityResult acts on, and the current choice is
		// passed so the selector can show it.
		startActivityForResult(intent, 987);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data!=null && requestCode==987) {
			bgpreference = data.getExtras().getString("bg");
			// The label is refreshed so the chosen wallpaper is visible before the player saves.
			chooseWallpaperButton.setText("Wallpaper "+bgpreference+" Selected");
		}
	}
}
