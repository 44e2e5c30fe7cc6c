/*
 * Parses a push-notification JSON payload into three public fields: the numeric type and resource
 * objects from its "params" object, and the alert text from its "aps" object. The constructor does
 * all the parsing, and each section is parsed only when it is present.
 */
package app.notification;

import timber.log.Timber;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData {

    public int type = 0;
    public String mAlert = "";
    public List<JSONObject> resources = new ArrayList<JSONObject>();

    /**
     * Malformed JSON is caught and printed, which leaves type 0, an empty alert and an empty
     * resource list.
     */
    public NotificationData(String json) {
        try {
            JSONObject jJsonObject = new JSONObject(json);
            JSONObject jParams = jJsonObject.optJSONObject("params");

            Timber.tag("NotificationData").v("params " + jParams);
            if (jParams != null) {
                parseParams(jParams);
            }
            JSONObject jAps = jJsonObject.optJSONObject("aps");

            Timber.tag("NotificationData").v("aps " + jAps);
            if (jAps != null) {
                parseAps(jAps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public final void parseAps(JSONObject jJsonObject) {
        mAlert = jJsonObject.optString("alert", "");
        String mSound = jJsonObject.optString("sound", "");
        Timber.tag("NotificationData").v("mAlert " + mAlert);
    }

    /**
     * A "resources" array takes precedence over a single "resource" object, and array entries that
     * are not objects are skipped. Entries are appended, so a second call adds to the existing
     * list.
     */
    public final void parseParams(JSONObject jJsonObject) {
        type = jJsonObject.optInt("type", 0);
        JSONObject jSingleObject = jJsonObject.optJSONObject("resource");
        JSONArray jArrayJSONObject = jJsonObject.optJSONArray("resources");
        if (jArrayJSONObject != null) {
            for (int i = 0; i < jArrayJSONObject.length(); i++) {
                try {
                    JSONObject jObject = jArrayJSONObject.getJSONObject(i);
                    resources.add(jObject);
                } catch (JSONException e) {
                    continue;
                }
            }
        } else if (jSingleObject != null) {
            resources.add(jSingleObject);
        }
    }
}
