/*
 * Asks the server whether World Challenge is open and reports back through setWCStatus on every
 * path. The report carries either the server's own message or a fixed unavailable notice. The GET
 * uses a 3-second connect timeout and a 5-second read timeout, so an unreachable server fails into
 * the catch branch instead of waiting indefinitely.
 */
package com.seltatia.mathsworkout.tasks;

import com.seltatia.mathsworkout.WorldChallengeMenu;

import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WorldChallengeGetServerStatus implements Runnable {
	
	private final WorldChallengeMenu activity;
	
	public WorldChallengeGetServerStatus(WorldChallengeMenu activity) {
		this.activity = activity;
	}	
	
	public void run() {
      makeConnection();
    } 
    
    private void makeConnection() {
	    	
	try {
		
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpGet httpget = new HttpGet("http://www.numbersapp.example/controllerv2.php?REQUESTCODE=4");
        HttpResponse response = httpclient.execute(httpget);
        HttpEntity entity = response.getEntity();
        
        String payload = EntityUtils.toString(entity);
        
        // StringTokenizer treats each '#' as a delimiter and drops empty tokens, unlike split. A
        // '#' inside the status message therefore splits it, and token positions count only
        // non-empty pieces.
        StringTokenizer st = new StringTokenizer(payload, "##");
        
        int i = 1; // simple counter for tokens
        
        // for our status
        boolean onlineStatus = false;
        boolean serverDown = false;
        
        String statusMsg = "";
    
        while (st.hasMoreTokens()) {
        	
        	String tString = st.nextToken().trim();
        	
			// Token 2 is the mode switch, matched case-insensitively; any value other than YES or
			// NO sets neither flag.
			if (i == 2) {  // the mode switch
				if (tString.equalsIgnoreCase("YES")) {
					onlineStatus = true;
				}
				else if (tString.equalsIgnoreCase("NO")) {
					serverDown = true;
				}
			}
							
			// Token 4 is the message shown to the player, so "x##YES##y##Open" gives online true
			// with message Open.
			if (i == 4) { // the status
				statusMsg = tString;
			}
					
			i++; // increment the counter
				
		}
        
        // let's work out the online status
		if (onlineStatus || (!onlineStatus && serverDown)) {
			activity.setWCStatus(onlineStatus, statusMsg);
        }
        else { // no valid mode switch received
        	
        	activity.setWCStatus(false, "The World Challenge server is temporarily unavailable and may be undergoing "
					   + "routine maintenance.\n\n"
					   + "Please try again in a few hours.\n\n"
					   + "If after this duration you continuously receive this message, "
					   + "please contact support@numbersapp.example.");
        	
        }
     
	} 
	catch (Exception e) { 
		// Timeouts, network errors and any other exception give the same generic notice as an
		// unrecognised switch.
		activity.setWCStatus(false, "The World Challenge server is temporarily unavailable and may be undergoing "
				   + "routine maintenance.\n\n"
				   + "Please try again in a few hours.\n\n"
				   + "If after this duration you continuously receive this message, "
				   + "please contact support@numbersapp.example.");
    }      
	
	}
    
}
