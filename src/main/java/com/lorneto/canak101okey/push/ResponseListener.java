/*
 * Callback given a response body; PushRegistrar calls it with the trimmed body on HTTP 200.
 */
package com.lorneto.canak101okey.push;

public interface ResponseListener {

	void onResponse(final String response);
}
