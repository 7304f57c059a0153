package com.novell.naudit.util;

/**
* An error met while talking to the logger; the error code is one of the
* LE_ERR_* codes of Constants.
*/
public class SLSException extends Exception
{
	private int errorCode = 0;

	public SLSException(String message)
	{
		super(message);
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
