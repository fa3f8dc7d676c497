/*
 * String-typed response handler that passes transport errors straight to errorResponse and leaves
 * data handling to subclasses.
 */
package com.pelnoro.service.http.response;

import com.pelnoro.appnetmodule.INetResponse;
import com.pelnoro.appnetmodule.http.HttpResponse;

public abstract class EmptyNetResponse extends HttpResponse implements INetResponse<String> {
	@Override
	public void error(int statusCode, String errorMsg) {
		errorResponse(statusCode, errorMsg);
	}
}
