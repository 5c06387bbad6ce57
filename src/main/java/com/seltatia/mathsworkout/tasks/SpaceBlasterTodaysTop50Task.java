package com.seltatia.mathsworkout.tasks;

import android.util.Log;

import com.seltatia.mathsworkout.SpaceBlasterTop50Scores;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SpaceBlasterTodaysTop50Task implements Runnable {

	private final SpaceBlasterTop50Scores activity;
	
	public SpaceBlasterTodaysTop50Task(SpaceBlasterTop50Scores activity) {
		this.activity = activity;
	}
			
    public void run() {
    	makeConnection();
    } 
    
    @SuppressWarnings("null")
	
    private void makeConnection() {
		
		BufferedReader in = null;

		try {
			
            HttpClient client = new DefaultHttpClient();
	        HttpGet request = new HttpGet();
	        request.setURI(new URI("http://www.numbersapp.example/controllerv2.php?REQUESTCODE=10"));
	        HttpResponse response = client.execute(request);
	        HttpEntity entity = response.getEntity();
	        String payload = EntityUtils.toString(entity);
	        
	        Iterator<String> st = Arrays.asList(payload.split("##", -1)).iterator();

			// ArrayList which contains the high score collectors 
			ArrayList<WorldChallengeScoreCollector> scores = new ArrayList<WorldChallengeScoreCollector>();
	
			// TEMPORARY CONTAINERS FOR STUFF WE NEED
			// NULL BY DEFAULT
			String name = null;
			String country = null;
			
			// by default, we will start by parsing a NAME
			int classifier = 1; 

		  while (st.hasNext()) {
			  
			  	// inner if statements scan to see what token we're dealing with
				if (classifier == 1) { 							
					// parse the NAME
					String rawName = st.next().trim();
					name = rawName;
				}
				
				if (classifier == 2) { 	
					// parse the COUNTRY					
					String rawCountry = st.next().trim();
					country = rawCountry;
				}	
				
				if (classifier == 3) {
					// parse the SCORE
					String rawScore = st.next().trim();
					long score = Long.parseLong(rawScore);
					
					// use all parsed info to build the Score Collector
					WorldChallengeScoreCollector scoreCollector = new WorldChallengeScoreCollector(score, name, country);
					
					// send that puppy to an array
					scores.add(scoreCollector);
					
					// reset classifier to 1 - i.e. start over with looking at a NAME
					classifier = 1;
					
				}
				else {
					// keep classifier increasing if the SCORE wasn't parsed
					classifier++;
				}

		  	} // END OF WHILE
		  
		  	this.activity.setTodaysTop50(scores);
		  
		}
        catch (Exception e) { 
			Log.i("Exception", e.toString());
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	
	}
    
}
