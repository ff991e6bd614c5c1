/*
 * A plain stand-in for the Facebook SDK 3 GraphObject: a Graph API JSON object read through typed
 * interfaces (GraphUser, GraphPlace). Factory.create wraps the JSON; nothing is fetched.
 */
package com.facebook.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves Factory.create by wrapping the JSONObject in one class that answers as both GraphUser and
 * GraphPlace, reading each field straight from the JSON.
 */
public interface GraphObject {

    public Map<String, Object> asMap();

    public Object getProperty(String propertyName);

    public static final class Factory {

        public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
            // Unlike the SDK, which builds a proxy for any GraphObject interface, this stub casts
            // one fixed class, so other interfaces throw ClassCastException.
            return graphObjectClass.cast(new JsonGraphObject(json));
        }

        /** Graph API fields by their names: first_name, last_name, location... */
        private static class JsonGraphObject implements GraphUser, GraphPlace {

            private final JSONObject mJson;

            JsonGraphObject(JSONObject json) {
                mJson = json;
            }

            @Override
            public Map<String, Object> asMap() {
                Map<String, Object> map = new HashMap<String, Object>();
                Iterator<String> keys = mJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, mJson.opt(key));
                }
                return map;
            }

            @Override
            public Object getProperty(String propertyName) {
                return mJson.opt(propertyName);
            }

            @Override
            public String getFirstName() {
                return mJson.optString("first_name", null);
            }

            @Override
            public String getLastName() {
                return mJson.optString("last_name", null);
            }

            @Override
            public GraphPlace getLocation() {
                JSONObject location = mJson.optJSONObject("location");
                return location != null ? new JsonGraphObject(location) : null;
            }

            @Override
            public String toString() {
                return mJson.toString();
            }
        }
    }
}
