package com.galribex.common.model;

/**
 * The config's "extra": the rotation cycle in seconds, the report server's address and the colours of
 * the ads the SDK draws itself.
 */
public class AdExtraStyle {
	public int cycleTime;
	public int backgroundRed;
	public int backgroundGreen;
	public int backgroundBlue;
	public int textRed;
	public int textGreen;
	public int textBlue;
	public String reportUrl;
}
