/*
 * Fetches the current top World Challenge score with one blocking HTTP GET and hands a formatted
 * line to the menu through setTopScore. The reply is split on "##", and its first three tokens are
 * read as name, country and score.
 */
package com.seltatia.mathsworkout.tasks;

import android.util.Log;

import com.seltatia.mathsworkout.WorldChallengeMenu;
import com.seltatia.mathsworkout.model.WorldChallengeMathsGame;

import java.util.Arrays;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WorldChallengeGetHighScore implements Runnable {

	private final WorldChallengeMenu activity;
	
	public WorldChallengeGetHighScore(WorldChallengeMenu activity) {
		this.activity = activity;
	}
	
	public void run() {
      makeConnection();
    }
    
    private void makeConnection() {
    			
			try {
				
				DefaultHttpClient httpclient = new DefaultHttpClient();
		        
                HttpGet httpget = new HttpGet("http://www.numbersapp.example/controllerv2.php?REQUESTCODE=7");
                
                HttpResponse response = httpclient.execute(httpget);
      	        HttpEntity entity = response.getEntity();
      	        
      	        String payload = EntityUtils.toString(entity);
      	        
      	        // A limit of -1 keeps empty tokens, so the token positions stay fixed even when a
      	        // field is blank.
      	        Iterator<String> st = Arrays.asList(payload.split("##", -1)).iterator();
                
                // TEMPORARY CONTAINERS FOR STUFF WE NEED
				String name = "";
				String country = "";
				long score = -1;
				
      	        int i = 1; // simple counter for tokens
      	      		
      			// Reads tokens in order by counter: 1 is the name, 2 the country and 3 the score.
      			// Missing tokens leave the defaults of empty text and -1.
      			while (st.hasNext() && i <= 3) { 
      				if (i == 1) {
      					String rawName = st.next().trim();
    					name = rawName;
      				}
      				
      				if (i == 2) {
    					// parse the COUNTRY					
    					String rawCountry = st.next().trim();
    					country = rawCountry;
    				}	
    				
      				if (i == 3) {
        				// parse the SCORE
    					String rawScore = st.next().trim();
    					score = Long.parseLong(rawScore);
      				}
      				
      				
    				i++; // increment the counter
      				
                }// end of while
                
				// For example, "Player##fr##1234" gives "Player from FR", followed on a new line
				// by the score formatted by convertLongTimeToString in brackets.
				String topscore = name + " from " + country.toUpperCase() + "\n(" + WorldChallengeMathsGame.convertLongTimeToString(score) + ")";
				activity.setTopScore(topscore);
				       
			}
			catch (Exception e) { 
					// A failed request or a non-numeric score is only logged, and setTopScore is
					// not called.
					Log.i("Exception", e.toString());
			}
				 
		
    	
	}

}
