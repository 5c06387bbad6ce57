/*
 * Submits one score as a URL-encoded POST with request code 1, sending the device id, name,
 * country, score and wrong-answer count. The "##"-separated reply is parsed into rank, message and
 * total, which go to the dialog through displayRank. Any exception, from connecting through number
 * parsing, is logged and passed to showWarning, and displayRank is then skipped. All values are
 * set once in the constructor, so each instance sends one fixed submission whenever run is called.
 * run blocks until the server replies.
 */
package com.seltatia.mathsworkout.tasks;

import android.util.Log;

import com.seltatia.mathsworkout.WorldChallengeScoreNameEntryDialog;
import com.seltatia.mathsworkout.model.MathsGame;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WorldChallengeSubmitScore implements Runnable {

	private final WorldChallengeScoreNameEntryDialog activity;
	private final String imei;
	private final String name;
	private final long score;
	private final int wrongAttempts;
	private String country;

	public WorldChallengeSubmitScore(WorldChallengeScoreNameEntryDialog activity, String imei,
			String name, long score, int wrongAttempts,
			String country) {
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
			String URL_PATH = "http://www.quiz-scores.example/controllerv2.php";
			HttpPost httppost = new HttpPost(URL_PATH);
			// The app version is appended straight after the app name, with no separator.
			httppost.addHeader("User-Agent", "MathsWorkout"
					+ MathsGame.APP_VERSION);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("REQUESTCODE",
					"1"));
			nameValuePairs.add(new BasicNameValuePair(
					"IMEI", imei));
			nameValuePairs.add(new BasicNameValuePair("NAME", name));
			// The EMAIL field always carries the fixed value "LITE", never an address.
			nameValuePairs.add(new BasicNameValuePair("EMAIL", "LITE"));
			nameValuePairs.add(new BasicNameValuePair("COUNTRY", country));
			nameValuePairs.add(new BasicNameValuePair("SCORE", Long
					.toString(score)));
			nameValuePairs.add(new BasicNameValuePair("WRONGANS", Integer
					.toString(wrongAttempts)));

			// Encoding the form as UTF-8 lets names outside ASCII reach the server intact.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);
			String str = EntityUtils.toString(response.getEntity());
			
			// Reply is rank##message##total
			Iterator<String> st = Arrays.asList(str.split("##", -1)).iterator();
			int count = 1;
			// The -1 and empty defaults stay when the reply is short; "5##Well done" gives rank 5,
			// message "Well done" and total -1.
			int rank = -1;
			String message = "";
			int total = -1;

			// The count <= 3 bound stops after the third token, so any extra tokens in the reply
			// are ignored.
			while (st.hasNext() && count <= 3) {
				if (count == 1)
					rank = Integer.parseInt(st.next().trim());
				if (count == 2)
					message = st.next().trim();
				if (count == 3)
					total = Integer.parseInt(st.next().trim());

				count++;
			}

			// A non-numeric rank or total throws before this call, and only the warning is shown.
			activity.displayRank(rank, message, total);

		} catch (Exception e) {
			Log.i("Exception", e.toString());
			// There was a connection error so just exit with a warning
			this.activity.showWarning("Couldn't connect to the server (" + e.toString() + ")");
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
