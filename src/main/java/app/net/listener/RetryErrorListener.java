/*
 * Volley error callback that ignores the error details and only calls AppUtils.onRequestError.
 */
package app.net.listener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.AppUtils;

public class RetryErrorListener implements Response.ErrorListener {
	@Override
	public void onErrorResponse(VolleyError error) {
		AppUtils.onRequestError();
	}
}
