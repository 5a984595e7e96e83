/*
 * Checked exception with a message, thrown by Base64Codec.encode(Object) for arguments that are
 * not byte[].
 */
package com.pelrinex.citytoken.util.base64;

public class EncoderException
	extends Exception
{

	private static final long serialVersionUID = 639276068312354225L;

	public EncoderException(String message)
	{
		super(message);
	}
}
