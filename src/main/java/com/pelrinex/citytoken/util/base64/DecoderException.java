/*
 * Checked exception with a message, thrown by Base64Codec.decode(Object) when the argument is not
 * a byte[].
 */
package com.pelrinex.citytoken.util.base64;

public class DecoderException
	extends Exception
{

	private static final long serialVersionUID = -8524444543640582985L;

	public DecoderException(String message)
	{
		super(message);
	}
}
