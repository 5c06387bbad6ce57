/*
 * Collects a player name for a high score and hands it back to the launching activity as the
 * "SCORENAME" extra with RESULT_OK. The field starts with the name saved under "username" in the
 * app preferences. The keyboard Enter key and the OK button run the same length check before
 * sortoutResult builds the result and closes the screen.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ScoreNameEntryDialog extends Activity {
	private boolean		soundOn = true;
	EditText nameText = null;
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nameentry);
		
		// The launching intent must carry extras, because getExtras returns null otherwise and
		// this line would throw.
		soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
		
    	SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		
		String defaultName = settings.getString("username", "");
		
		nameText = (EditText)findViewById(R.id.scoreNameEditText);
		if (defaultName.length() > 0) {
			nameText.setText(defaultName);
			// Selecting the whole prefilled name lets the first keystroke replace it.
			nameText.setSelection(0, defaultName.length());
		}
		
		// Setup the enter button on the keyboard
		nameText.setOnKeyListener(new View.OnKeyListener(){  
	        @Override  
	        public boolean onKey(View v, int keyCode, KeyEvent event) {  
	            
	            //If the keyCode is the same as the enter button on the keyboard, once per press
	            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {  
	     
	            	// Nine or more characters are rejected with a toast and the screen stays open,
	            	// while exactly eight is accepted.
	            	if ( nameText.length() >= 9 ) {
	            		Toast.makeText(ScoreNameEntryDialog.this, "Enter 8 characters or less", Toast.LENGTH_SHORT).show();
	            	} else {
	            		sortoutResult();
	            	}
	                
	            }  
	            //The key event is never consumed
	            return false;  
	        }
		});

		
		Button okButton = (Button) findViewById(R.id.scoreNameOKButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ( nameText.length() >= 9 ) {
            		Toast.makeText(ScoreNameEntryDialog.this, "Enter 8 characters or less", Toast.LENGTH_SHORT).show();
            	} else {
            		sortoutResult();
            	}
			}
		});
		
	}
	
	private void	sortoutResult() {
		Intent data=new Intent();
		
		String s = nameText.getText().toString().trim();
		// A blank or whitespace-only entry is stored as "???", so the returned name is never
		// empty.
		if (s.trim().equals("") || s.length() == 0) { s = "???"; }
		if (s.length() > 8) { s = s.substring(0, 8); }
    	data.putExtra("SCORENAME", s);

		// The result must be set before finish so the caller's onActivityResult receives it.
		setResult(RESULT_OK,data);

		finish();
	}

}
