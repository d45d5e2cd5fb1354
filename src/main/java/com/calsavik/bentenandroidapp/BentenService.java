/*
 * Maps a version string to an API client, creating it once in the constructor; getInstance returns
 * that same object each time.
 */
package com.calsavik.bentenandroidapp;

public class BentenService {
    private BentenAPI bentenApi = null ;

    public BentenService(String version) {
        switch ( version ) {
            case "V1": {
                bentenApi = new BentenAPIV1();
                break;
            }
            case "V2": {
                bentenApi = new BentenAPIV2() ;
                break;
            }
            // Any other version falls back to V2; a null version throws NullPointerException on
            // the switch.
            default: {
                bentenApi = new BentenAPIV2() ;
            }
        }
    }
    public BentenAPI getInstance()
    {
        return bentenApi ;
    }
}
