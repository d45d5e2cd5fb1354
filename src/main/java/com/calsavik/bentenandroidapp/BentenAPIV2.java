/*
 * Implements the second API version as JSON over HTTP against a base URL taken from the
 * benten.v2.url system property. Each operation serializes its JSON argument and sends it to a
 * fixed path, with the session id appended for device calls. It then returns one string field from
 * the reply. Registration and session creation use POST, while token updates and confirmations use
 * PUT.
 */
package com.calsavik.bentenandroidapp;

import org.json.JSONObject;

public class BentenAPIV2 extends BentenAPIV1 {

    /**
     * Set once at class load from the benten.v2.url property; being public and non-final, it can
     * be reassigned and then applies to all instances.
     */
    public static String SERVICE_URL = System.getProperty("benten.v2.url", "https://ws.api-host.example/api") ;

    /**
     * Overrides the form encoding inherited from BentenAPIV1 so bodies are sent as JSON.
     */
    protected String getContentType() {
        return "application/json; " + "charset=UTF-8" ;
    }

    protected String getServiceURL() {
        return SERVICE_URL ;
    }
    public int getResponseCode() {
        return _responseCode ;
    }
    public String registerSession(JSONObject rObj) throws Exception
    {
        JSONObject res ;
        String session_id ;
        String rData = rObj.toString() ;
        // For any non-null JSONObject, toString yields at least "{}", so this check passes; a null
        // rObj fails on toString before reaching it.
        if ( BentenUtil.isEmpty(rData) == true )
            throw new Exception("registerSession: input is null!") ;
        String endpoint = "/v2/sessions/register/" ;
        try {
            res = sendRequest(endpoint, rData, "POST");
            // getString throws if the reply lacks session_id, and the exception is rethrown.
            session_id = res.getString("session_id");
        } catch (Exception e) {
            throw e ;
        }
        return session_id ;
    }
    public String registerDevice(String sid, JSONObject rObj) throws Exception
    {
        JSONObject res ;
        String benten_device_id ;
        String rData = rObj.toString() ;
        if ( BentenUtil.isEmpty(rData) == true )
            throw new Exception("registerDevice: input is null!") ;
        try {
            // The session id becomes the last path segment, e.g. sid "s1" posts to base +
            // "/v2/devices/register/s1"; a null sid throws here.
            res = sendRequest ( "/v2/devices/register/".concat(sid), rData, "POST" ) ;
            benten_device_id = res.getString("benten_device_id") ;
        } catch (Exception e) {
            throw e ;
        }
        return benten_device_id ;
    }

    public String updateDeviceToken(String sid, JSONObject rObj) throws Exception
    {
        JSONObject res ;
        String benten_device_id ;
        String rData = rObj.toString() ;
        if ( BentenUtil.isEmpty(rData) == true )
            throw new Exception("updateDeviceToken: input is null!") ;
        try {
            // Sends a PUT to the token-update path; the caller compares the returned id with the
            // one it has stored.
            res = sendRequest ( "/v2/devices/updateToken/".concat(sid), rData, "PUT" ) ;
            benten_device_id = res.getString("benten_device_id") ;
        } catch (Exception e) {
            throw e ;
        }
        return benten_device_id ;
    }
    public String confirmRegistration(String sid, JSONObject rObj) throws Exception
    {
        JSONObject res ;
        String benten_device_id ;
        String rData = rObj.toString() ;
        if ( BentenUtil.isEmpty(rData) == true )
            throw new Exception("confirmRegistration: input is null!") ;
        try {
            res = sendRequest ( "/v2/devices/register/confirm/".concat(sid), rData, "PUT" ) ;
            benten_device_id = res.getString("benten_device_id") ;
        } catch (Exception e) {
            throw e ;
        }
        return benten_device_id ;
    }
    public String confirmAdminDevice(String sid, JSONObject rObj) throws Exception
    {
        JSONObject res ;
        String benten_device_id ;
        String rData = rObj.toString() ;
        if ( BentenUtil.isEmpty(rData) == true )
            throw new Exception("confirmAdminDevice: input is null!") ;
        try {
            res = sendRequest ( "/v2/devices/admin/confirm/".concat(sid), rData, "PUT" ) ;
            benten_device_id = res.getString("benten_device_id") ;
        } catch (Exception e) {
            throw e ;
        }
        return benten_device_id ;
    }
}
