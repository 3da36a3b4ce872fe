/*
 * Fetches a URL with an HTTP GET through Apache HttpClient and parses the body as a JSON object.
 * readStream gathers the body line by line and closes the stream. fetchJson returns null when
 * there is no entity or a protocol, I/O or JSON error is caught, printing the stack trace instead
 * of throwing. It is a blocking network call, so on Android it must run off the main thread.
 */
package com.caldano.passcode.lock.screen.preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDownloader {

	// use this to read input stream from http get request
	public static String readStream(InputStream is) {
	    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder stringBuilder = new StringBuilder();

	    String line = null;
	    try {
	        while ((line = bufferedReader.readLine()) != null) {
	            // Every line, the last included, gets "\n", so the body "a\r\nb" becomes "a\nb\n".
	            stringBuilder.append(line + "\n");
	        }
	    } catch (IOException e) {
	        // On a read error, the text read so far is still returned.
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }

	    return stringBuilder.toString();
	}
	
	public static JSONObject fetchJson (String url) {
		// Making HTTP request
		HttpClient httpClient = new DefaultHttpClient();
		JSONObject jObj = null;
        try {
            HttpGet httpGet = new HttpGet(url);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
				InputStream is = httpEntity.getContent();
	            String json = readStream(is);

	            // try parse the string to a JSON object
	            jObj = new JSONObject(json);
	            is.close();
            }
            
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached both after success and after any of the caught exceptions.
        httpClient.getConnectionManager().shutdown();
         
        return jObj;
	}
}
