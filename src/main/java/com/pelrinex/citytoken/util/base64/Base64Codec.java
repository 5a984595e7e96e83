/*
 * Encodes bytes to standard Base64 text and back, optionally breaking output into 76-character
 * lines ended by CRLF. A static block fills two lookup tables once, one for each direction between
 * 6-bit values and alphabet bytes. The static methods do the work, and the instance methods adapt
 * them to the Encoder and Decoder interfaces, rejecting any argument that is not a byte[].
 * Decoding first drops every byte outside the alphabet and padding, so line breaks and stray
 * characters are ignored.
 */
package com.pelrinex.citytoken.util.base64;

public class Base64Codec implements BytesDecoder, BytesEncoder {

	static final int BASE64_ALPHABET_SIZE = 0x40;
	static final int BITS_PER_BYTE = 0x8;
	static final int BITS_PER_NIBBLE = 0x4;
	static final int BITS_PER_SHORT = 0x10;
	static final int BITS_PER_TRIPLET = 0x18;

	static final byte[] CHUNK_SEPARATOR = "\r\n".getBytes();
	/**
	 * Indexed by an input byte, with -1 for bytes outside the alphabet; negative bytes must be
	 * filtered out before indexing, as isBase64Byte does.
	 */
	private static byte[] DECODE_TABLE = new byte[255];
	private static byte[] ENCODE_TABLE = new byte[64];
	static final byte PAD = 61;
	static final int SIGN_BIT_MASK = -128;
	static final int UNSIGNED_BYTE_MASK = 255;



	static {
		// Uppercase letters map to 0–25, lowercase to 26–51, digits to 52–61, '+' to 62 and '/' to
		// 63; ENCODE_TABLE is filled as the exact inverse.
		int i;
		for (i = 0; i < 255; i++)
			DECODE_TABLE[i] = -1;
		for (i = 90; i >= 65; i--)
			DECODE_TABLE[i] = (byte) (i - 65);
		for (i = 122; i >= 97; i--)
			DECODE_TABLE[i] = (byte) (i - 97 + 26);
		for (i = 57; i >= 48; i--)
			DECODE_TABLE[i] = (byte) (i - 48 + 52);
		DECODE_TABLE[43] = 62;
		DECODE_TABLE[47] = 63;

		int j;
		for (j = 0; j <= 25; j++)
			ENCODE_TABLE[j] = (byte) ((65 + j));
		for (j = 26; j <= 51; j++)
			ENCODE_TABLE[j] = (byte) ((97 + (j - 26)));
		for (j = 52; j <= 61; j++)
			ENCODE_TABLE[j] = (byte) ((48 + (j - 52)));
		ENCODE_TABLE[62] = 43;
		ENCODE_TABLE[63] = 47;
	}

	private static boolean isBase64Byte(byte octet) {
		if (octet == 61)
			return true;
		// bytes above 0x7F are negative and never part of the alphabet
		if (octet < 0 || DECODE_TABLE[octet] == -1)
			return false;
		return true;
	}

	/**
	 * Whitespace is skipped and empty input counts as Base64; where the '=' signs stand is not
	 * checked.
	 */
	public static boolean isBase64(byte arrayOctet[]) {
		arrayOctet = discardWhitespace(arrayOctet);
		int length = arrayOctet.length;
		if (length == 0)
			return true;
		for (int i = 0; i < length; i++)
			if (!isBase64Byte(arrayOctet[i]))
				return false;

		return true;
	}

	public static byte[] encodeBase64(byte[] binaryData) {
		return encodeBase64Core(binaryData, false);
	}

	public static byte[] encodeBase64Chunked(byte[] binaryData) {
		return encodeBase64Core(binaryData, true);
	}

	@Override
	public Object decode(Object obj) throws DecoderException {
		if (obj instanceof byte[])
			return decode((byte[]) obj);
		else
			throw new DecoderException("Parameter supplied to Base64 decode is not a byte[]");
	}

	@Override
	public byte[] decode(byte[] decodeMe) {
		return decodeBase64(decodeMe);
	}

	static final int MAX_LINE_LENGTH = 76;

	/**
	 * Output has four characters per started 3-byte group: 5 bytes are 40 bits, one full triplet
	 * with 16 bits left, so 8 characters. Chunking adds CRLF for each started 76-character line:
	 * 57 bytes give 76 characters, one chunk, 78 bytes.
	 */
	public static byte[] encodeBase64Core(byte[] binaryData, boolean isChunked) {
		int lengthDataBits = binaryData.length * 8;
		int fewerThan24bits = lengthDataBits % 24;
		int numberTriplets = lengthDataBits / 24;
		int encodedDataLength;
		if (fewerThan24bits != 0)
			encodedDataLength = (numberTriplets + 1) * 4;
		else
			encodedDataLength = numberTriplets * 4;
		int nbrChunks = 0;
		if (isChunked) {
			if (CHUNK_SEPARATOR.length == 0)
				nbrChunks = 0;
			else
				nbrChunks = (int) Math.ceil((float) encodedDataLength / 76F);
			encodedDataLength += nbrChunks * CHUNK_SEPARATOR.length;
		}
		byte encodedData[] = new byte[encodedDataLength];
		byte first = 0;
		byte second = 0;
		byte third = 0;
		int encodedIndex = 0;
		int dataIndex = 0;
		int i = 0;
		int nextSeparatorIndex = 76;
		int l = 0;
		for (; l < numberTriplets; l++) {
			dataIndex = l * 3;
			first = binaryData[dataIndex];
			second = binaryData[dataIndex + 1];
			third = binaryData[dataIndex + 2];
			byte secondLowBits = (byte) (second & 15);
			byte firstLowBits = (byte) (first & 3);
			byte byte0;
			// Shifting a negative byte right fills in sign bits, and the XOR clears them so byte0
			// stays in 0–63 (0xFF gives 63); byte1 and byte2 do the same with 240 and 252.
			if ((first & 128) == 0)
				byte0 = (byte) (first >> 2);
			else
				byte0 = (byte) ((first >> 2) ^ 192);
			byte byte1;
			if ((second & 128) == 0)
				byte1 = (byte) (second >> 4);
			else
				byte1 = (byte) ((second >> 4) ^ 240);
			byte byte2;
			if ((third & 128) == 0)
				byte2 = (byte) (third >> 6);
			else
				byte2 = (byte) ((third >> 6) ^ 252);
			// The four 6-bit values are: the top six bits of first; the low two of first with the
			// top four of second; the low four of second with the top two of third; and the low
			// six of third.
			encodedData[encodedIndex] = ENCODE_TABLE[byte0];
			encodedData[encodedIndex + 1] = ENCODE_TABLE[byte1 | firstLowBits << 4];
			encodedData[encodedIndex + 2] = ENCODE_TABLE[byte2 | secondLowBits << 2];
			encodedData[encodedIndex + 3] = ENCODE_TABLE[third & 63];
			encodedIndex += 4;
			// A CRLF goes in after every 76 characters, and the next index also counts the
			// separators already written, so the second one falls at 76·2 + 2 = 154.
			if (isChunked && encodedIndex == nextSeparatorIndex) {
				System.arraycopy(CHUNK_SEPARATOR, 0, encodedData, encodedIndex, CHUNK_SEPARATOR.length);
				i++;
				nextSeparatorIndex = 76 * (i + 1) + CHUNK_SEPARATOR.length * i;
				encodedIndex += CHUNK_SEPARATOR.length;
			}
		}

		dataIndex = l * 3;
		// One leftover byte gives two characters and two '=' pads; two leftover bytes (the next
		// branch) give three characters and one pad.
		if (fewerThan24bits == 8) {
			first = binaryData[dataIndex];
			byte firstLowBits = (byte) (first & 3);
			byte byte0;
			if ((first & 128) == 0)
				byte0 = (byte) (first >> 2);
			else
				byte0 = (byte) ((first >> 2) ^ 192);
			encodedData[encodedIndex] = ENCODE_TABLE[byte0];
			encodedData[encodedIndex + 1] = ENCODE_TABLE[firstLowBits << 4];
			encodedData[encodedIndex + 2] = 61;
			encodedIndex += 3;
			encodedData[encodedIndex] = 61;
		} else if (fewerThan24bits == 16) {
			first = binaryData[dataIndex];
			second = binaryData[dataIndex + 1];
			byte secondLowBits = (byte) (second & 15);
			byte firstLowBits = (byte) (first & 3);
			byte byte0;
			if ((first & 128) == 0)
				byte0 = (byte) (first >> 2);
			else
				byte0 = (byte) ((first >> 2) ^ 192);
			byte byte1;
			if ((second & 128) == 0)
				byte1 = (byte) (second >> 4);
			else
				byte1 = (byte) ((second >> 4) ^ 240);
			encodedData[encodedIndex] = ENCODE_TABLE[byte0];
			encodedData[encodedIndex + 1] = ENCODE_TABLE[byte1 | firstLowBits << 4];
			encodedData[encodedIndex + 2] = ENCODE_TABLE[secondLowBits << 2];
			encodedIndex += 3;
			encodedData[encodedIndex] = 61;
		}
		// If the last line never reached 76 characters, the loop wrote no CRLF for it, so one goes
		// into the final two bytes: 10 bytes give 16 characters, with i at 0 and nbrChunks at 1.
		if (isChunked && i < nbrChunks)
			System.arraycopy(CHUNK_SEPARATOR, 0, encodedData, encodedDataLength - CHUNK_SEPARATOR.length, CHUNK_SEPARATOR.length);
		return encodedData;
	}

	public static byte[] decodeBase64(byte[] base64Data) {
		base64Data = discardNonBase64(base64Data);
		if (base64Data.length == 0)
			return new byte[0];
		// A trailing group of fewer than four characters is dropped by this division.
		int numberQuadruple = base64Data.length / 4;
		int encodedIndex = 0;
		int dataIndex = base64Data.length;
		// Trailing '=' signs are stripped to size the output: q groups with p pads give 3q − p
		// bytes, so 8 characters with one pad give 5 bytes. Input made only of '=' returns an
		// empty array.
		do {
			if (base64Data[dataIndex - 1] != 61)
				break;
			dataIndex--;
			if (dataIndex == 0)
				return new byte[0];
		} while (true);
		byte decodedData[] = new byte[dataIndex - numberQuadruple];
		for (int quadruple = 0; quadruple < numberQuadruple; quadruple++) {
			dataIndex = quadruple * 4;
			byte third = base64Data[dataIndex + 2];
			byte fourth = base64Data[dataIndex + 3];
			byte d1 = DECODE_TABLE[base64Data[dataIndex]];
			byte d2 = DECODE_TABLE[base64Data[dataIndex + 1]];
			// A full group gives three bytes, '=' in third place gives one byte, and '=' only in
			// fourth place gives two, matching the size computed above.
			if (third != 61 && fourth != 61) {
				byte d3 = DECODE_TABLE[third];
				byte d4 = DECODE_TABLE[fourth];
				decodedData[encodedIndex] = (byte) (d1 << 2 | d2 >> 4);
				decodedData[encodedIndex + 1] = (byte) ((d2 & 15) << 4 | d3 >> 2 & 15);
				decodedData[encodedIndex + 2] = (byte) (d3 << 6 | d4);
			} else if (third == 61)
				decodedData[encodedIndex] = (byte) (d1 << 2 | d2 >> 4);
			else if (fourth == 61) {
				byte d3 = DECODE_TABLE[third];
				decodedData[encodedIndex] = (byte) (d1 << 2 | d2 >> 4);
				decodedData[encodedIndex + 1] = (byte) ((d2 & 15) << 4 | d3 >> 2 & 15);
			}
			encodedIndex += 3;
		}

		return decodedData;
	}

	/**
	 * Drops tab, LF, CR and space, then copies the rest into an array of exactly the kept length.
	 */
	static byte[] discardWhitespace(byte data[]) {
		byte groomedData[] = new byte[data.length];
		int bytesCopied = 0;
		for (int i = 0; i < data.length; i++)
			switch (data[i]) {
				case 9: // '\t'
				case 10: // '\n'
				case 13: // '\r'
				case 32: // ' '
					break;

				default:
					groomedData[bytesCopied++] = data[i];
					break;
			}

		byte packedData[] = new byte[bytesCopied];
		System.arraycopy(groomedData, 0, packedData, 0, bytesCopied);
		return packedData;
	}

	static byte[] discardNonBase64(byte data[]) {
		byte groomedData[] = new byte[data.length];
		int bytesCopied = 0;
		for (int i = 0; i < data.length; i++)
			if (isBase64Byte(data[i]))
				groomedData[bytesCopied++] = data[i];

		byte packedData[] = new byte[bytesCopied];
		System.arraycopy(groomedData, 0, packedData, 0, bytesCopied);
		return packedData;
	}

	@Override
	public Object encode(Object obj) throws EncoderException {
		if (obj instanceof byte[])
			return encode((byte[]) obj);
		else
			throw new EncoderException("Parameter supplied to Base64 encode is not a byte[]");
	}

	@Override
	public byte[] encode(byte source[]) {
		// Never chunks; encodeBase64Chunked gives line-broken output.
		return encodeBase64Core(source, false);
	}
}
