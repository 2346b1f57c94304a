/*
 * Result type for tools calls, adding a link field to the MSDKRet fields; the JSON constructors
 * hand parsing to MSDKRet.
 */
package com.tencent.gcloud.msdk.api.tools;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKToolsRet extends MSDKRet {

	/**
	 * Filled from the JSON key "link".
	 */
	@JsonProp("link")
	public String link;

	public MSDKToolsRet() {

	}

	public MSDKToolsRet(int retCode) {

	}

	public MSDKToolsRet(JSONObject jObj) throws JSONException {
		super(jObj);
	}

	public MSDKToolsRet(String jsonStr) throws JSONException {
		super(jsonStr);
	}

	@Override
	public String toString() {
		return "MSDKToolsRet{" +
				"link=" + link +
				'}';
	}
}
