/*
 * General encode contract; Base64Codec throws EncoderException for arguments that are not byte[].
 */
package com.pelrinex.citytoken.util.base64;

public interface Encoder
{

	public abstract Object encode(Object obj)
		throws EncoderException;
}
