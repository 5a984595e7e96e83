/*
 * Narrows Decoder to the byte-array decode that Base64Codec implements.
 */
package com.pelrinex.citytoken.util.base64;

public interface BytesDecoder
	extends Decoder
{

	public abstract byte[] decode(byte data[])
		throws DecoderException;
}
