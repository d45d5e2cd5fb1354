/*
 * Provides the shared HTTP transport for the Benten API, plus default operations that send nothing
 * and return null. sendRequest builds the URL from getServiceURL plus the endpoint, labels the
 * body with getContentType, writes the string body and parses the reply as a JSON object.
 * Subclasses change where and how requests go by overriding those two hooks. The last HTTP status
 * is left in _responseCode for getResponseCode.
 */
package com.calsavik.bentenandroidapp;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class BentenAPIBase extends BentenAPI  {
    private static final String TAG = "BentenAPIBase";
    /**
     * Read once when the class loads; the system property benten.v1.url overrides the default base
     * URL.
     */
    private static String SERVICE_URL = System.getProperty("benten.v1.url", "https://www.api-host.example/ws/index.php?/svc") ;

    protected String getServiceURL() {
        return SERVICE_URL ;
    }
    protected String getContentType() {
        return "application/json; " + "charset=UTF-8" ;
    }

    public String registerSession(JSONObject rObj) throws Exception {
        return null ;
    }

    protected JSONObject sendRequest(String endpoint, String rData, String httpmethod) throws Exception
    {
        JSONObject resObj = null ;
        // All three arguments are required, and the checks run before any connection is opened.
        if ( BentenUtil.isEmpty(endpoint) == true )
            throw new Exception("endpoint not specified!") ;
        if ( BentenUtil.isEmpty(rData) == true)
            throw new Exception("postData not specified");
        if ( BentenUtil.isEmpty(httpmethod) == true)
            throw new Exception("method not specified");
        HttpURLConnection urlConnection = null;
        try {
            // The URL is built by plain string concatenation, so the endpoint must carry its own
            // leading slash, e.g. base + "/registerDevice".
            URL serviceUrl = new URL(this.getServiceURL().concat(endpoint));

            urlConnection = (HttpURLConnection) serviceUrl.openConnection();
            urlConnection.setRequestMethod(httpmethod);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty ( "user-agent", "Android" ) ;
            urlConnection.setRequestProperty ( "Content-Type", this.getContentType()) ;
            urlConnection.setRequestProperty ( "Accept", "*/*" ) ;

            urlConnection.connect();
            OutputStreamWriter output = new OutputStreamWriter(urlConnection.getOutputStream());
            output.write(rData);
            output.flush();
            output.close();
            // Recorded before the body is read: HttpURLConnection.getInputStream throws for error
            // statuses, so the code stays available to callers even when the request fails.
            _responseCode = urlConnection.getResponseCode() ;
            Log.d(TAG, "responseCode: " + _responseCode);
            BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));

            String line;
            StringBuilder responseOutput = new StringBuilder();
            // Lines are joined without separators; the JSON parser does not need them.
            while ((line = br.readLine()) != null) {
                responseOutput.append(line);
            }
            br.close();
            Log.d(TAG, "response: " + responseOutput.toString());
            // A body that is not a single JSON object makes this throw, and the catch logs and
            // rethrows it.
            resObj = new JSONObject(responseOutput.toString());
        } catch (Exception e) {
            Log.d(TAG, "sendRequest", e);
            throw e ;
        } finally {
            // Releases the connection whether parsing succeeded or threw.
            if ( urlConnection != null )
                urlConnection.disconnect();
        }

        return resObj ;
    }
    public String registerDevice(String sid, JSONObject rObj) throws Exception {
        return null ;
    }
    public String updateDeviceToken(String sid, JSONObject rObj) throws Exception {
        return null ;
    }
    public String confirmRegistration(String sid, JSONObject rObj) throws Exception {
        return null ;
    }
    public String confirmAdminDevice(String sid, JSONObject rObj) throws Exception {
        return null ;

    }
}
