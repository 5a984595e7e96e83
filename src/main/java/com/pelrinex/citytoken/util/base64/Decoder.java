/*
 * General decode contract; Base64Codec throws DecoderException for arguments that are not byte[].
 */
package com.pelrinex.citytoken.util.base64;

public interface Decoder
{

	public abstract Object decode(Object obj)
		throws DecoderException;
}
