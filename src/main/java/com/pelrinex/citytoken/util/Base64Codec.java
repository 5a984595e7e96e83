/*
 * Converts byte arrays to and from standard Base64 text using the 'A'-'Z', 'a'-'z', '0'-'9', '+',
 * '/' alphabet with '=' padding and no line breaks. The static initializer fills both lookup
 * tables once, and encode and decode only read them after that. encode takes the input 3 bytes at
 * a time and writes 4 characters for each group, then pads the final quartet. decode removes
 * whitespace from a char copy, checks that the length is a multiple of 4, then validates and
 * unpacks each quartet, handling the last one separately for padding. Both return null for null
 * input, and decode returns null for the malformed text it detects.
 */
package com.pelrinex.citytoken.util;

public final class Base64Codec {
	/**
	 * 用于解码的字符表
	 */
	private static final byte[] DECODE_TABLE = new byte[128];
	/**
	 * 编码字节数组的字符表
	 */
	private static final char[] ENCODE_TABLE = new char[64];

	static {
		// 初始化ASCII字符表
		for (int i = 0; i < DECODE_TABLE.length; i++) {
			// Every entry starts at -1, so any ASCII character outside the alphabet fails
			// isValidBase64Char; the loops below overwrite only the 64 alphabet positions.
			DECODE_TABLE[i] = (byte) -1;
		}
		// 'A' maps to 0 and 'Z' to 25; lowercase letters follow at 26..51 and digits at 52..61.
		for (int i = 'Z'; i >= 'A'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}
		for (int i = '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		for (int i = 0; i <= 25; i++) {
			ENCODE_TABLE[i] = (char) ('A' + i);
		}
		for (int i = 26, j = 0; i <= 51; i++, j++) {
			ENCODE_TABLE[i] = (char) ('a' + j);
		}
		for (int i = 52, j = 0; i <= 61; i++, j++) {
			ENCODE_TABLE[i] = (char) ('0' + j);
		}
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';

	}

	/**
	 * Byte.MIN_VALUE 128
	 */
	static private final int ASCII_SIZE = Byte.MIN_VALUE * -1;

	/**
	 * Base64编码表大小
	 */
	static private final int ALPHABET_SIZE = 64;

	private static final int BIT_GROUP_SIZE = 24;

	private static final int BYTE_BITS = 8;

	private static final int SHORT_BITS = 16;

	private static final int QUARTET_SIZE = 4;

	/**
	 * Byte's Sign Bit 1000 0000
	 */
	private static final int BYTE_SIGN_BIT = -128;

	private static final char PAD_CHAR = '=';

	private static final boolean LINE_WRAP_ENABLED = false;

	/**
	 * Characters at or above 128 are rejected before indexing, which keeps the lookup inside the
	 * 128-entry table. '=' has no entry, so padding counts as invalid here.
	 */
	private static boolean isValidBase64Char(char charToCheck) {
		if (charToCheck >= ASCII_SIZE) {
			return false;
		}
		return DECODE_TABLE[charToCheck] != -1;
	}

	public static String encode(byte[] unEncodeData) {
		if (unEncodeData == null) {
			return null;
		}

		int bits = unEncodeData.length * BYTE_BITS;
		// Empty input returns an empty string rather than null.
		if (bits == 0) {
			return "";
		}

		// Output is 4 characters for each started 3-byte group. For example, 4 bytes give 32 bits,
		// remainder 8 and divisor 1, so 8 characters are allocated and the last two become '='.
		int remainder = bits % BIT_GROUP_SIZE;
		int divisor = bits / BIT_GROUP_SIZE;

		/**
		 * 每3个字节编码为4个字符，不足3个字节的剩余部分也占4个字符
		 */
		divisor = remainder != 0 ? (divisor + 1) * QUARTET_SIZE
				: divisor * QUARTET_SIZE;

		char pEncodedData[] = new char[divisor]; // 编码结果

		/**
		 * 当前处理的字节
		 */
		byte k = 0;
		byte l = 0;
		byte d = 0;

		int cCharCount = 0;
		int nSetSize = BIT_GROUP_SIZE / BYTE_BITS; // 每组3个字节

		// 完整分组部分的长度,3个字节=4个字符为1组
		int nDataLimit = unEncodeData.length - unEncodeData.length % nSetSize;

		// 3个字节拆解为4个字符
		for (int i = 0; i < nDataLimit;) {
			// Example: bytes 77, 97, 110 split into the 6-bit values 19, 22, 5, 46 and encode as
			// "TWFu".
			d = unEncodeData[i++];
			k = unEncodeData[i++];
			l = unEncodeData[i++];
			// 将3个字节的24位分成4个6位
			pEncodedData[cCharCount++] = ENCODE_TABLE[(byte) (d >> 2 & 0x3F)];
			// (k & 0xFF) treats k as unsigned, so only its top 4 bits join the low 2 bits of d.
			pEncodedData[cCharCount++] = ENCODE_TABLE[(byte) ((d << 4 | ((k & 0xFF) >> 4)) & 0x3F)];
			pEncodedData[cCharCount++] = ENCODE_TABLE[(byte) ((k << 2 | ((l & 0xFF) >> 6)) & 0x3F)];
			pEncodedData[cCharCount++] = ENCODE_TABLE[(byte) (l & 0x3F)];
		}

		// 编码剩余的字节并添加填充符
		if (remainder == BYTE_BITS) {
			// 只剩下一个字节,补充2个填充符
			d = unEncodeData[nDataLimit];
			// One leftover byte fills one index and the top 2 bits of a second, with zero bits
			// below; a single 77 becomes "TQ==".
			pEncodedData[cCharCount++] = ENCODE_TABLE[(byte) (d >> 2 & 0x3F)];
			pEncodedData[cCharCount++] = ENCODE_TABLE[(byte) (d << 4 & 0x3F)];
			pEncodedData[cCharCount++] = PAD_CHAR;
			pEncodedData[cCharCount++] = PAD_CHAR;
		}
		// 剩下两个字节,补充1个填充符
		else if (remainder == SHORT_BITS) {
			// Two leftover bytes give 16 bits, enough for two indexes and 4 bits of a third; bytes
			// 77, 97 become "TWE=".
			d = unEncodeData[nDataLimit];
			k = unEncodeData[nDataLimit + 1];
			pEncodedData[cCharCount++] = ENCODE_TABLE[(d >> 2 & 0x3F)];
			pEncodedData[cCharCount++] = ENCODE_TABLE[((d << 4 | ((k & 0xFF) >> 4)) & 0x3F)];
			pEncodedData[cCharCount++] = ENCODE_TABLE[((k << 2) & 0x3F)];
			pEncodedData[cCharCount++] = PAD_CHAR;
		}

		return new String(pEncodedData);
	}

	public static byte[] decode(String encodedString) {
		if (encodedString == null) {
			return null;
		}
		char[] base64Data = encodedString.toCharArray();
		// remove white spaces
		int len = removeWhitespace(base64Data);
		// The length is checked after whitespace is removed, so "TQ==" followed by a newline still
		// counts as 4.
		if (len % QUARTET_SIZE != 0) {
			return null;// should be divisible by four
		}
		int nQuartetCount = (len / QUARTET_SIZE);
		// Empty or whitespace-only text decodes to an empty array, not null.
		if (nQuartetCount == 0) {
			return new byte[0];
		}
		byte k = 0;
		byte l = 0;
		byte s = 0;
		byte d = 0;
		char charK = 0;
		char charL = 0;
		char charS = 0;
		char charD = 0;
		byte[] decodedData = new byte[nQuartetCount * 3];

		int nCharCount = 0;
		int nDataCount = 0;
		// Every quartet except the last is decoded here. A '=' inside these quartets fails
		// validation, so padding is accepted only at the very end.
		for (int i = 0; i < nQuartetCount - 1; i++) {
			if (!isValidBase64Char(charK = base64Data[nCharCount++])
					|| !isValidBase64Char(charL = base64Data[nCharCount++])
					|| !isValidBase64Char(charS = base64Data[nCharCount++])
					|| !isValidBase64Char(charD = base64Data[nCharCount++])) {
				return null; // 编码字符串包含无效字符
			}
			// 将一个四字符拆解为3个字节
			k = DECODE_TABLE[charK];
			l = DECODE_TABLE[charL];
			s = DECODE_TABLE[charS];
			d = DECODE_TABLE[charD];
			// The four 6-bit values pack into 24 bits. k fills the top 6 bits, l is split 2 and 4,
			// s is split 4 and 2, and d fills the low 6; the byte casts drop the higher bits.
			decodedData[nDataCount++] = (byte) (k << 2 | l >> 4);
			decodedData[nDataCount++] = (byte) (l << 4 | s >> 2 & 0xf);
			decodedData[nDataCount++] = (byte) (s << 6 | d);
		}
		// 解码最后一个四字符切片和填充
		if (!isValidBase64Char(charK = base64Data[nCharCount++])
				|| !isValidBase64Char(charL = base64Data[nCharCount++])) {
			return null; // 编码字符串包含无效字符
		}
		k = DECODE_TABLE[charK];
		l = DECODE_TABLE[charL];
		charS = base64Data[nCharCount++];
		charD = base64Data[nCharCount++];
		// After the decrement, nQuartetCount is the number of full quartets already written, so
		// nDataCount equals nQuartetCount * 3.
		--nQuartetCount;
		if (isValidBase64Char(charS) && isValidBase64Char(charD)) {
			s = DECODE_TABLE[charS];
			d = DECODE_TABLE[charD];
			decodedData[nDataCount++] = (byte) (k << 2 | l >> 4);
			decodedData[nDataCount++] = (byte) (l << 4 | s >> 2 & 0xf);
			decodedData[nDataCount++] = (byte) (s << 6 | d);
			return decodedData;
		}
		// 两个填充符,只剩一个字节
		if (isPadChar(charS) && isPadChar(charD)) {
			// With two '=' only 8 bits carry data, so the low 4 bits of l must be zero. "TQ=="
			// passes with l = 16 and yields 19 << 2 | 1 = 77, while "TR==" (l = 17) is rejected.
			if ((l & 0xf) != 0) {
				return null;
			}
			byte[] tmp = new byte[nQuartetCount * 3 + 1];
			System.arraycopy(decodedData, 0, tmp, 0, nQuartetCount * 3);
			tmp[nDataCount] = (byte) (k << 2 | l >> 4);
			return tmp;
		}
		// 一个填充符,剩两个字节
		if (isValidBase64Char(charS) && isPadChar(charD)) {
			s = DECODE_TABLE[charS];
			// With one '=' only 16 bits carry data, so the low 2 bits of s must be zero.
			if ((s & 3) != 0) {
				return null;
			}
			byte[] tmp = new byte[nQuartetCount * 3 + 2];
			System.arraycopy(decodedData, 0, tmp, 0, nQuartetCount * 3);
			tmp[nDataCount++] = (byte) (k << 2 | l >> 4);
			tmp[nDataCount] = (byte) (l << 4 | s >> 2 & 0xf);
			return tmp;
		}
		// Any other final shape, such as '=' followed by an alphabet character, is rejected.
		return null;
	}

	/**
	 * 删除空格(' ', '\r', '\n', '\t')
	 * 
	 * @param data
	 * @return 删除空白后数据的有效长度
	 */
	private static int removeWhitespace(char[] data) {
		if (data == null) {
			return 0;
		}

		// 将非空白字符移到数组前部
		int newSize = 0;
		int len = data.length;
		// Non-whitespace characters slide left in their original order. Entries past the returned
		// length are leftovers that callers must ignore.
		for (int i = 0; i < len; i++) {
			if (!isWhitespace(data[i])) {
				data[newSize++] = data[i];
			}
		}
		return newSize;
	}

	private static boolean isWhitespace(char octect) {
		// Only space, CR, LF and tab count as whitespace; any other character stays and is checked
		// later.
		return octect == 0x20 || octect == 0xd || octect == 0xa
				|| octect == 0x9;
	}
	/**
	 * 字符是否为填充符'='
	 *
	 */
	private static boolean isPadChar(char octect) {
		return octect == PAD_CHAR;
	}
}
