package com.elrivo.adwoad;

/**
 * The overlay browser's "adwo" bridge.
 */
final class AdJsBridge implements JsBridge {
	final AdOverlay overlay;

	AdJsBridge(AdOverlay overlay) {
		this.overlay = overlay;
	}
}
