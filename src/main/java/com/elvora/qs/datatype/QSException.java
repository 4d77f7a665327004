/*
 * Checked exception for QS operations, carrying a plain message, a wrapped JSON failure, or a
 * message together with an Error and a cookie.
 */
package com.elvora.qs.datatype;

public class QSException extends Exception {
    
	public Error error = null;
    public String cookie = "";

	public QSException(String message) {
		super(message);
	}

    public QSException(String message, Error error, String cookie) {
        super (message);
        this.error = error;
        this.cookie = cookie;
    }

	public QSException(Exception e) {
		super(e);
	}
    
    public String getQSCookie() { return cookie; }
    public Error getQSError() { return error; }

}
