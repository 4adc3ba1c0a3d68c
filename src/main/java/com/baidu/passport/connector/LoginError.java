package com.baidu.passport.connector;

/**
 * Define login error when login failure, all exceptions will be included all
 * exceptions which are thrown on the halfway of login behavior, should
 * normalize all of them to some exception, it is convenient for developer to
 * handle login exceptions. so define logic error code as single integer number.
 * 
 */
public class LoginError extends RuntimeException {

	private static final long serialVersionUID = 7490931143155772836L;
	/** login error, code:-100 */
	public static final int LOGIN_ERROR_CONNECTOR = -100;
	/** user cancel the operation, code:-400 */
	public static final int LOGIN_ERROR_CANCEL = -400;
	/** net exception, code:-500 */
	public static final int LOGIN_ERROR_NET = -500;
	/** repeated login, code:-300 */
	public static final int LOGIN_ERROR_REPEAT = -300;
	/** unknow exception, code:-200 */
	public static final int LOGIN_ERROR_UNKONW = -200;

	/**
	 * Being unchecked, the error can be handed to listeners as a value without being thrown.
	 */
	private int code;

	/**
	 * construct a Login error, make the exception normalize
	 * 
	 * @param code
	 * @param message
	 */
	public LoginError(int code, String message) {
		super(message);

		this.code = code;

	}

	public LoginError(ConnectorError connectorError) {
		super(connectorError.getMessage());

		// map connector error codes to login error codes
		switch (connectorError.getCode()) {
			case -500:
				code = LOGIN_ERROR_CANCEL;
				break;
			case -200:
				code = LOGIN_ERROR_NET;
				break;
			default:
				code = LOGIN_ERROR_UNKONW;
		}
	}

	public int getCode() {

		return code;
	}
}
