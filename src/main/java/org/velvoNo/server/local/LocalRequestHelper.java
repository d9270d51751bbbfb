package org.velvoNo.server.local;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local requests are URLs "/local/NAME" where NAME is one of the DefaultLocalRequest constants
 * (case ignored); they are answered with JSON in the shape the app-mac reply uses.
 */
public class LocalRequestHelper implements ILocalRequestHelper, ILocalRequestHandler {

	private static final String PREFIX = "/local/";

	@Override
	public boolean isLegalLocalRequest(String requestUrl) {
		return parseToLocalRequest(requestUrl) != null;
	}

	@Override
	public ILocalRequest parseToLocalRequest(String requestUrl) {
		if (requestUrl == null || !requestUrl.startsWith(PREFIX)) {
			return null;
		}
		String name = requestUrl.substring(PREFIX.length());
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		for (DefaultLocalRequest request : DefaultLocalRequest.values()) {
			if (request.name().equalsIgnoreCase(name)) {
				return request;
			}
		}
		return null;
	}

	@Override
	public String handLocalRequest(ILocalRequest localRequest) {
		try {
			JSONObject result = new JSONObject();
			result.put("resultCode", "000000");
			result.put("resultData", new JSONObject().put("request", String.valueOf(localRequest)));
			return result.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
