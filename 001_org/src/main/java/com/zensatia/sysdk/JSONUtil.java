/*
 * Wraps org.json so callers get a JSONObject, from one name/value pair or from parsed text,
 * without handling checked exceptions: any JSONException is printed and rethrown as
 * RuntimeException.
 */
package com.zensatia.sysdk;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
  public static JSONObject createJSON(String name, Object value) {
    JSONObject jsonObj = new JSONObject();
    try {
      jsonObj.put(name, value);
    } catch (JSONException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }

    return jsonObj;
  }

  public static JSONObject GetJSON(String txtString) {
    try {
      return new JSONObject(txtString);
    } catch (JSONException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
}
