package com.jalvedex.social;

/**
 * The region of the social network a game serves, which {@link PPYSocial.Config#getSNSRegion()}
 * returns: in CHINA the SDK logs in with the China API key, elsewhere with the API key.
 */
public enum PPYSNSRegion {
	GLOBAL, CHINA
}
