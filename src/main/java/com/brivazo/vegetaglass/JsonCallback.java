/*
 * Callback with two outcomes: a JSON response, or an error code with a message.
 */
package com.brivazo.vegetaglass;

import org.json.JSONObject;

public interface JsonCallback {

  void onSuccess(JSONObject response);
  void onError(int errcode, String errmsg);
}
