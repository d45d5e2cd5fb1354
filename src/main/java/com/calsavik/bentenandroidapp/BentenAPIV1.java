/*
 * Implements device registration for the first API version by sending the request fields as a
 * URL-encoded form rather than JSON; the base URL comes from the inherited getServiceURL.
 */
package com.calsavik.bentenandroidapp;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class BentenAPIV1 extends BentenAPIBase {
    private static String SERVICE_URL = "https://www.api-host.example/ws/index.php?/svc" ;

    protected String getContentType() {
        return "application/x-www-form-urlencoded; " + "charset=UTF-8";
    }

    public String registerSession(JSONObject rObj) throws Exception
    {
        // not supported in V1
        return null ;
    }
    public String registerDevice(String sid, JSONObject rObj) throws Exception
    {
        StringBuilder rData = new StringBuilder() ;
        try {
            String endpoint = "/registerDevice" ;
            // form-encode all request fields as key=value pairs
            Iterator<String> iter = rObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                rData.append ( key ) ;
                rData.append( "=" ) ;
                // Only values are URL-encoded and keys go in as they are, e.g. {"name":"a b"} adds
                // name=a+b&.
                rData.append( URLEncoder.encode(rObj.getString(key), "UTF-8") ) ;
                rData.append( "&" ) ;
            }
            // Drops the trailing '&'. With no keys the buffer is empty, so this throws, and the
            // exception is rethrown.
            rData.deleteCharAt(rData.length() - 1);
            // The parsed reply is discarded, so this method returns null even on success.
            sendRequest ( endpoint, rData.toString(), "POST" ) ;
        } catch (Exception e) {
            throw e ;
        }
        return null ;
    }
}
