/*
 * Downloads a URL with a blocking HTTP GET and parses the body as one JSON object, returning null
 * instead of throwing on any failure. Android throws NetworkOnMainThreadException for network
 * calls on the main thread, so callers must run this on a background thread.
 */
package com.caldano.passcode.lock.screen.ads;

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

public class JsonFetcher {

    /**
     * Every line gets a trailing newline, so lines a and b become "a\nb\n". An IOException partway
     * through returns the text read so far, and the stream is closed in every case.
     */
    public static String readStream(InputStream is) {

        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String line = "";
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = rd.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static JSONObject fetchJson(String url) {
        JSONObject json = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();

            // With no entity, a network error, or a body that is not a JSON object, json stays
            // null, so callers must check for null.
            if (httpEntity != null) {
                InputStream inputStream = httpEntity.getContent();
                String jsonString = readStream(inputStream);
                json = new JSONObject(jsonString);
                inputStream.close();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
