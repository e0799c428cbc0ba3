package com.jallatix.android;

public final class JallaTixAdSize {
	
	protected static final int Size_NA = -1;
	
	public static final int Poster_480X800 = 20;
	
	public static final int Poster_480X480 = 21;
	
	public static final int Poster_320X320 = 22;
	
	public static final int Size_320X50 = 38;

	public static final int Size_300X250 = 40;
	
	public static final int Size_468X60 = 41;
	
	public static final int Size_728X90 = 42;
	
	public static final int Size_480X75 = 46;
	
	public static final int Size_540X84 = 47;

	public static final int Size_word_Banner = 26;

	/**
	 * Any size other than 480X480 or 480X800 maps to 320X320, including banner sizes.
	 */
	static final int normalizePosterSize(int adSize) {
		switch (adSize) {
		case Poster_480X480:
			return Poster_480X480;

		case Poster_480X800:
			return Poster_480X800;

		}
		return Poster_320X320;
	}

	/**
	 * Size_word_Banner and unknown codes have width 0; getHeight likewise returns 0 for them.
	 */
	static final int getWidth(int adSize) {
		switch (adSize) {
		case Poster_320X320:
			return 320;
		case Poster_480X480:
			return 480;
		case Poster_480X800:
			return 480;
		case Size_word_Banner:
			return 0;
		case Size_320X50:
			return 320;
		case Size_300X250:
			return 300;
		case Size_468X60:
			return 468;
		case Size_728X90:
			return 728;
		case Size_480X75:
			return 480;
		case Size_540X84:
			return 540;
		default:
			return 0;
		}
	}

	static final int getHeight(int adSize) {
		switch (adSize) {
		case Poster_320X320:
			return 320;
		case Poster_480X480:
			return 480;
		case Poster_480X800:
			return 800;
		case Size_320X50:
			return 50;
		case Size_300X250:
			return 250;
		case Size_468X60:
			return 60;
		case Size_728X90:
			return 90;
		case Size_480X75:
			return 75;
		case Size_540X84:
			return 84;
		}
		return 0;
	}

	/**
	 * Picks the banner with the smallest non-negative leftover width. For example, 500 gives
	 * 480X75 (leftover 20) and 800 gives 728X90. Screens narrower than 320 still get 320X50.
	 * Widths 720 to 727 also get 728X90.
	 */
	static int pickBannerSize() {
		int screenWidth = JallaTixDeviceInfo.screenWidth;
		int bestSize = Size_320X50;
		int bestPrice = screenWidth - 320;
		int tempPrice = screenWidth - 468;
		if ((tempPrice >= 0) && (bestPrice > tempPrice)) {
			bestSize = Size_468X60;
			bestPrice = tempPrice;
		}
		tempPrice = screenWidth - 480;
		if ((tempPrice >= 0) && (bestPrice > tempPrice)) {
			bestSize = Size_480X75;
			bestPrice = tempPrice;
		}
		tempPrice = screenWidth - 540;
		if ((tempPrice >= 0) && (bestPrice > tempPrice)) {
			bestSize = Size_540X84;
			bestPrice = tempPrice;
		}
		tempPrice = screenWidth - 720;
		if ((tempPrice >= 0) && (bestPrice > tempPrice)) {
			bestSize = Size_728X90;
			bestPrice = tempPrice;
		}
		tempPrice = screenWidth - 728;
		if ((tempPrice >= 0) && (bestPrice > tempPrice)) {
			bestSize = Size_728X90;
		}
		return bestSize;
	}

	/**
	 * Only Size_word_Banner maps to channel 1; every other code, posters included, gets 358.
	 */
	static long getChannelId(int adSize) {
		if (adSize == Size_word_Banner)
			return 1L;
		if ((adSize == Poster_480X480) || (adSize == Poster_480X800) || (adSize == Poster_320X320))
			return 358L;
		return 358L;
	}
	
}
