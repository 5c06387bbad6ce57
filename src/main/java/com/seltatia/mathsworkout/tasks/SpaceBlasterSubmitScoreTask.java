/*
 * Submits a finished score to the remote leaderboard in one blocking HTTP POST and reports the
 * outcome to the name-entry dialog. run blocks until the server answers. The dialog's displayRank
 * or showWarning is then called from whichever thread ran this task. The reply is read as tokens
 * separated by "##": a numeric rank first, then an optional message.
 */
package com.seltatia.mathsworkout.tasks;

import android.util.Log;

import com.seltatia.mathsworkout.SpaceBlasterScoreNameEntryDialog;
import com.seltatia.mathsworkout.model.MathsGame;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SpaceBlasterSubmitScoreTask implements Runnable {
	
	private final SpaceBlasterScoreNameEntryDialog activity;
	
	private final String imei;
	private final String name;
	private final long score;
	private final int wrongAttempts;
	
	private String country;
		
	public SpaceBlasterSubmitScoreTask(SpaceBlasterScoreNameEntryDialog activity, String imei, String name, long score, int wrongAttempts, String country) {
		this.activity = activity;
		this.imei = imei;
		this.name = name;
		this.score = score;
		this.wrongAttempts = wrongAttempts;
		this.country = country;
	}	
	
    public void run() {
    	makeConnection();
    } 
    
    private void makeConnection() {
			
    	HttpURLConnection con = null;

		try {

	        DefaultHttpClient httpclient = new DefaultHttpClient();
	        
	        // the actual url
	        String url = "http://www.numbersapp.example/controllerv2.php";
	        
	        HttpPost httppost = new HttpPost(url);
	        
	        // The User-Agent carries the app version from MathsGame, so the server can tell which
	        // build sent the score.
	        httppost.addHeader("User-Agent", "MathsWorkout" + MathsGame.APP_VERSION);
	        
	        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        // REQUESTCODE is fixed at 11 for this task, and EMAIL is always the literal LITE
	        // rather than anything the player typed.
	        nvps.add(new BasicNameValuePair("REQUESTCODE", "11"));
	        nvps.add(new BasicNameValuePair("IMEI", imei));
	        nvps.add(new BasicNameValuePair("NAME", name));
	        nvps.add(new BasicNameValuePair("EMAIL", "LITE"));
	        nvps.add(new BasicNameValuePair("COUNTRY", country));
	        nvps.add(new BasicNameValuePair("SCORE", Long.toString(score)));
	        nvps.add(new BasicNameValuePair("WRONGANS", Integer.toString(wrongAttempts)));
	         
	        // Form values are URL-encoded as UTF-8, so names with non-ASCII characters are sent
	        // intact.
	        httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
	        
            HttpResponse response = httpclient.execute(httppost);
	        
	        HttpEntity entity = response.getEntity();
	        
	        String payload = EntityUtils.toString(entity);
	        
            // A limit of -1 keeps trailing empty tokens, so "12##" yields rank "12" and an empty
            // message.
            Iterator<String> st = Arrays.asList(payload.split("##", -1)).iterator();
            
            int rankInInt = -1;
			String customSubmissionMessage = "";  

				int i = 1;  // simple counter for tokens
						
				// Reads at most two tokens, so "12##Great run" gives rank 12 and that message. An
				// empty or non-numeric first token makes parseInt throw, which routes to
				// showWarning instead of displayRank.
				while (st.hasNext() && i <= 2) { 
					if (i == 1) { 
						String rank = st.next().trim();
						rankInInt = Integer.parseInt(rank);
					}
					
					if (i == 2) { 
						String customMsg = st.next().trim();
						customSubmissionMessage = customMsg;
					} 
					i++; // increment the counter
				}// end of while 
				
				activity.displayRank(rankInInt, customSubmissionMessage); 
				
		 
		}
		catch (Exception e) {
			// Network and parse failures both end here, and the exception text is shown to the
			// player.
			Log.i("Exception", e.toString());
			this.activity.showWarning("Couldn't connect to the server (" + e.toString() + ")");
		}
		finally {
			if (con != null) {
				con.disconnect();
			}
		}
			 
	}
    
}
