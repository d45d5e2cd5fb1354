/*
 * Describes the device, with each value computed on first request and cached in this instance.
 * Only the model name comes from android.os.Build. Every other getter stores and returns
 * "UNKNOWN". The cache check uses isEmpty, so a blank cached value would be computed again.
 */
package com.calsavik.bentenandroidapp;

import android.os.Build;

public class DeviceData {
    public static final String MODEL = "MODEL";
    public static final String MODEL_VERSION = "MODEL_VERSION";
    public static final String LOCALIZATION = "LOCALIZATION";
    public static final String TIME_ZONE = "TIME_ZONE";
    public static final String OS_TYPE = "OS_TYPE";
    public static final String OS_VERSION = "OS_VERSION";

    private String _modelName = null;
    private String _modelVersion = null;
    private String _localization = null;
    private String _timeZone = null;
    private String _osType = null;
    private String _osVersion = null;

    public DeviceData() {}

    /**
     * Avoids repeating the maker's name. With MANUFACTURER "Maker" and MODEL "Maker 5", the result
     * is "Maker 5". With MODEL "5", the result is "Maker 5". startsWith is case-sensitive, so
     * MODEL "maker 5" gives "Maker maker 5".
     */
    public String getModelName() {
        if(!BentenUtil.isEmpty(_modelName)) {
            return _modelName;
        }
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            _modelName = model;
        } else {
            _modelName = manufacturer + " " + model;
        }
        return _modelName;
    }
    /**
     * The fields are private and this class has no setters. So this getter and the ones after it
     * always return "UNKNOWN".
     */
    public String getModelVersion() {
        if(!BentenUtil.isEmpty(_modelVersion)) {
            return _modelVersion;
        }
        _modelVersion = "UNKNOWN";
        return _modelVersion;
    }
    public String getLocalization() {
        if(!BentenUtil.isEmpty(_localization)) {
            return _localization;
        }
        _localization = "UNKNOWN";
        return _localization;
    }
    public String getTimeZone() {
        if(!BentenUtil.isEmpty(_timeZone)) {
            return _timeZone;
        }
        _timeZone = "UNKNOWN";
        return _timeZone;
    }
    public String getOSType() {
        if(!BentenUtil.isEmpty(_osType)) {
            return _osType;
        }
        _osType = "UNKNOWN";
        return _osType;
    }
    public String getOSVersion() {
        if(!BentenUtil.isEmpty(_osVersion)) {
            return _osVersion;
        }
        _osVersion = "UNKNOWN";
        return _osVersion;
    }
}
