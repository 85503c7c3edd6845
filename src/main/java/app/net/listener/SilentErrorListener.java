/*
 * Volley error callback that does nothing, so request failures pass without any effect.
 */
package app.net.listener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SilentErrorListener implements Response.ErrorListener {
	@Override
	public void onErrorResponse(VolleyError error) {

	}
}
