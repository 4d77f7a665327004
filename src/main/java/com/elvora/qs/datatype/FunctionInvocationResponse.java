/*
 * Reply to a function invocation, holding a result typed as T, an Error and the cookie; the
 * no-argument constructor leaves all three null.
 */
package com.elvora.qs.datatype;

public class FunctionInvocationResponse<T extends Base> extends Base {
	public final T result;
	public final Error error;
	public final String cookie;
	
	public FunctionInvocationResponse() {
		this.result = null;
		this.error = null;
		this.cookie = null;
	}

	public FunctionInvocationResponse(T result, Error error, String cookie) {
		this.result = result;
		this.error = error;
		this.cookie = cookie;
	}
	
}
