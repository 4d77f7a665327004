/*
 * Error payload with a numeric code and a message, typed "QS::Error".
 */
package com.elvora.qs.datatype;

public class Error extends Base {
	public final Long code = null;
	public final String message = null;
}
