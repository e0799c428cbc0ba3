package com.galribex.util.codec;

/**
 * The codec of the values the config server encodes ("afp", the fill rate). Its encoding is not in this
 * code: decode refuses, and the caller keeps the rate it had.
 */
public class Codec {
	public static String decode(String encoded) {
		throw new UnsupportedOperationException("the server's encoding is not known here");
	}
}
