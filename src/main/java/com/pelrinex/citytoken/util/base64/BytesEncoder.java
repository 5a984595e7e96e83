/*
 * Narrows Encoder to the byte-array encode that Base64Codec implements.
 */
package com.pelrinex.citytoken.util.base64;

public interface BytesEncoder
	extends Encoder
{

	public abstract byte[] encode(byte data[])
		throws EncoderException;
}
