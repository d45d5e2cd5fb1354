/*
 * Declares the client contract for the Benten web service: each operation takes a JSON request and
 * returns an identifier string, while subclasses supply the service URL and the HTTP transport in
 * sendRequest.
 */
package com.calsavik.bentenandroidapp;

import org.json.JSONObject;

public abstract class BentenAPI
{
    /**
     * Stays -1 until a subclass's request records the HTTP status.
     */
    protected int _responseCode = -1 ;

    protected abstract String getServiceURL() ;
    public int getResponseCode() {
        return _responseCode ;
    }
    public abstract String registerSession(JSONObject rObj) throws Exception ;
    public abstract String registerDevice(String sid, JSONObject rObj) throws Exception ;
    public abstract String updateDeviceToken(String sid, JSONObject rObj) throws Exception ;
    public abstract String confirmRegistration(String sid, JSONObject rObj) throws Exception ;
    public abstract String confirmAdminDevice(String sid, JSONObject rObj) throws Exception ;
    protected abstract JSONObject sendRequest(String destination, String rData, String method) throws Exception ;

}
