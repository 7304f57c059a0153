package com.novell.naudit.logevent;

/**
* Thrown when a logevent handle can't be opened; the error code is one of
* the LE_ERR_* codes of Constants.
*/
public class LogEventException extends Exception
{
	private int errorCode;

	public LogEventException(int errorCode)
	{
		super("logevent error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
