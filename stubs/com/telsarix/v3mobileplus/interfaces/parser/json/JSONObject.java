// Stands in for the antivirus vendor's client SDK (its JSON object), over org.json.
package com.telsarix.v3mobileplus.interfaces.parser.json;

import org.json.JSONException;

public class JSONObject extends org.json.JSONObject {
    public JSONObject() {
    }

    public JSONObject(String json) throws JSONException {
        super(json);
    }
}
