/*
 * Downloads the past top scores with a GET carrying request code 9 and reads the whole reply body
 * as one string. It splits the body on "##" into name, country and score triples and builds a list
 * of WorldChallengeScoreCollector entries. The list goes to the screen through setPastTopScores.
 * If any step throws, such as the connection or a non-numeric score, the error is only logged and
 * the screen receives no list.
 */
package com.seltatia.mathsworkout.tasks;

import android.util.Log;

import com.seltatia.mathsworkout.WorldChallengePastTopScores;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WorldChallengePastTopScoresTask implements Runnable {

	private final WorldChallengePastTopScores activity;

	public WorldChallengePastTopScoresTask(WorldChallengePastTopScores activity) {
		this.activity = activity;
	}

	public void run() {
		makeConnection();
	}

	private void makeConnection() {

		BufferedReader in = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			request.setURI(new URI(
					"http://www.quiz-scores.example/controllerv2.php?REQUESTCODE=9"));
			HttpResponse response = client.execute(request);
			// Get the response

			String str = EntityUtils.toString(response.getEntity());
			// Entries come as name##country##score triples
			Iterator<String> st = Arrays.asList(str.split("##", -1)).iterator();
			// count cycles 1, 2, 3 and is then reset to 0 and incremented back to 1, so each third
			// token completes one entry; "Ann##uk##120" yields Ann, UK, 120.
			int count = 1;
			String userName = null;
			long score = 0L;
			String country = null;
			ArrayList<WorldChallengeScoreCollector> scores = new ArrayList<WorldChallengeScoreCollector>();
			// The -1 split limit keeps trailing empty tokens. A body ending in "##" leaves an
			// empty name on count 1, and the loop ends without adding an entry.
			while (st.hasNext()) {
				if (count == 1)
					userName = st.next().trim();
				if (count == 2)
					country = st.next().trim().toUpperCase();
				if (count == 3) {
					score = Long.parseLong(st.next().trim());
					WorldChallengeScoreCollector scoreCollector = new WorldChallengeScoreCollector(
							score, userName, country);
					scores.add(scoreCollector);
					count = 0;
				}
				count++;
			}
			// A partial final triple is dropped because only count 3 adds to the list.
			activity.setPastTopScores(scores);
		} catch (Exception e) {
			Log.i("Exception", e.toString());
		} finally {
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
