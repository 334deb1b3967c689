package com.peltemex.sdk.net;

public class NetworkErrors {
	/**
	 * Codes 0 to 3 are local request failures, apart from the server codes below.
	 */
	public static final int NO_ERROR = 0;
	public static final int CLIENT_PROTOCOL_EXCEPTION = 1;
	public static final int IO_EXCEPTION = 2;
	public static final int ENCODING_EXCEPTION = 3;

	public static final int SERVER_RESPONSE_OK = 200;
	
	// for errors sent down by server in http response
	public static final int INVALID_SESSION_ID_ERR = 504;
	public static final int PASSWORD_RESET_SERVER_ERROR = 101;

}
