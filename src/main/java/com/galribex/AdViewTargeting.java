package com.galribex;

/**
 * The SDK's settings, set by the app before it asks for ads: the run mode (TEST asks the networks for
 * test ads), when the config is fetched (EVERYTIME: on each request; DEFAULT: when the cached one is 20
 * minutes old), who shows a received interstitial (USERCONTROL: the app, through getContentView and the
 * report calls), whether the SDK's own interstitials can be closed, and whether a download asks first.
 */
public class AdViewTargeting {
	public enum RunMode {
		NORMAL, TEST
	}

	public enum UpdateMode {
		DEFAULT, EVERYTIME
	}

	public enum InstlControlMode {
		UNSPECIFIED, USERCONTROL
	}

	public enum InstlSwitcher {
		CANCLOSED, CANNOTCLOSED
	}

	private static RunMode runMode = RunMode.NORMAL;
	private static UpdateMode updateMode = UpdateMode.DEFAULT;
	private static InstlControlMode instlControlMode = InstlControlMode.UNSPECIFIED;
	private static InstlSwitcher instlSwitcher = InstlSwitcher.CANCLOSED;
	private static boolean secConfirm = false;

	public static RunMode getRunMode() {
		return runMode;
	}

	public static void setRunMode(RunMode mode) {
		runMode = mode;
	}

	public static UpdateMode getUpdateMode() {
		return updateMode;
	}

	public static void setUpdateMode(UpdateMode mode) {
		updateMode = mode;
	}

	public static InstlControlMode getInstlControlMode() {
		return instlControlMode;
	}

	public static void setInstlControlMode(InstlControlMode mode) {
		instlControlMode = mode;
	}

	public static InstlSwitcher getInstlSwitcher() {
		return instlSwitcher;
	}

	public static void setInstlSwitcher(InstlSwitcher switcher) {
		instlSwitcher = switcher;
	}

	public static boolean isSecConfirm() {
		return secConfirm;
	}

	public static void setSecConfirm(boolean confirm) {
		secConfirm = confirm;
	}
}
