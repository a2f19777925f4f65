/*
 * Stores the JSONObject handed to parseJSON so that getABJsonData can read it back through
 * getJson.
 */
package com.pribenia.mergemonster;

import org.json.JSONObject;

import unnamed.JsonParsable;

public class JsonHolder implements JsonParsable {


    private JSONObject json;

    @Override
    public void parseJSON(JSONObject jsonObject) {
        this.json =jsonObject;
    }

    public JSONObject getJson() {
        return json;
    }

}
