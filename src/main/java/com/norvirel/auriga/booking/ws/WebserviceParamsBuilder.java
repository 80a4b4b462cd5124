package com.norvirel.auriga.booking.ws;

import com.norvirel.auriga.util.CommonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is for avoiding the code bloater with the 3 parameter version of PropertyInfo, and pointless soap property name & type.
 * Also for simple concatenation of method parameters.
 * The result is a Map<String,Object> instance.
 */
final public class WebserviceParamsBuilder {
    /**
     * A LinkedHashMap keeps the order of add calls, so parameters reach the envelope in the order
     * they were added.
     */
    private Map<String, Object> result = new LinkedHashMap<String, Object>();

    static public WebserviceParamsBuilder newWith(String name, Object value) {
        WebserviceParamsBuilder newParams = new WebserviceParamsBuilder();
        newParams.add(name, value);
        return newParams;
    }

    public WebserviceParamsBuilder add(String name, Object value) {
        // A parameter must be named. Adding a name again replaces its value but keeps its first
        // position.
        if (CommonUtil.isStringEmpty(name)) {
            throw new IllegalArgumentException("WebserviceParamsBuilder(key,value): key is empty.");
        }
        result.put(name, value);
        return this;
    }

    /**
     * Returns the live map rather than a copy, so later add calls still change what was returned.
     */
    public Map<String, Object> build() {
        return result;
    }
}
