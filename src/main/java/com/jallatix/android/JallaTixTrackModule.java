package com.jallatix.android;

/**
 * The tracking module: the actions pushed to it go to the slot of their id, track URLs (2011) and CPA
 * events (2012); an id with no slot in slotMap is dropped.
 */
final class JallaTixTrackModule extends JallaTixLogicModule {

	private static JallaTixTrackModule sInstance;

	static synchronized JallaTixTrackModule getInstance() {
		if (sInstance == null) {
			sInstance = new JallaTixTrackModule();
		}
		return sInstance;
	}
}
