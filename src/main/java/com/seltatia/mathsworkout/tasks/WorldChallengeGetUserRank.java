/*
 * Looks up one device's World Challenge rank by sending its IMEI in a blocking HTTP GET and passes
 * rank, score and total to the menu's setUserRank.
 */
package com.seltatia.mathsworkout.tasks;

import android.util.Log;

import com.seltatia.mathsworkout.WorldChallengeMenu;

import java.net.HttpURLConnection;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WorldChallengeGetUserRank implements Runnable {
	
	private final WorldChallengeMenu activity;
	private final String imei;
	
	public WorldChallengeGetUserRank(WorldChallengeMenu activity, String IMEI) {
		this.activity = activity;
		this.imei = IMEI;
	}	
	
	public void run() {
      makeConnection();
    } 
    
    private void makeConnection() {
    	
    	HttpURLConnection con = null;
    	    	    
		try {

            DefaultHttpClient httpclient = new DefaultHttpClient();
	        
            // The IMEI given to the constructor identifies whose rank the server returns.
            HttpGet httpget = new HttpGet("http://www.numbersapp.example/controllerv2.php?REQUESTCODE=2&IMEI=" + this.imei);
			
            HttpResponse response = httpclient.execute(httpget);
	        
	        HttpEntity entity = response.getEntity();
	        
	        String payload = EntityUtils.toString(entity);
	        
	        // Each '#' is a delimiter and empty tokens are skipped, so "3##1500##40" yields rank
	        // 3, score 1500 and total 40.
	        StringTokenizer st = new StringTokenizer(payload, "##");       
		  
			// parse what the server wrote back
			int rank = -1;
			long score = -1;
			int total = -1;
								
			int i = 1;  // simple counter for tokens
				
			// Only the first three tokens are read; if fewer arrive, the remaining values stay -1
			// and are still passed on.
			while (st.hasMoreTokens() && i <= 3) { 
					
				if (i == 1) { 
					// we need to parse the rank
					String rawRank = st.nextToken().trim();
					rank = Integer.parseInt(rawRank);
				}
					
				if (i == 2) {
					// we need to parse the score
					String rawScore = st.nextToken().trim();
					score = Long.parseLong(rawScore);	
				}
				
				if (i == 3) {
					// we need to parse the total
					String rawTotal = st.nextToken().trim();
					total = Integer.parseInt(rawTotal);	
				}
							
					i++; // increment the counter
				}

				activity.setUserRank(rank, score, total);
			
		} catch (Exception e) { 
			// Any network or parse failure is only logged, and setUserRank is not called for that
			// attempt.
			Log.i("Exception", e.toString());
		}
		finally {
			if (con != null) {
				con.disconnect();
			}
		}

	}
    
}
