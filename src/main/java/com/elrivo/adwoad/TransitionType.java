package com.elrivo.adwoad;

/**
 * Animation types which can be applied to ad flip.
 */
enum TransitionType {

	/**
	 * Passed to FlipAnimation as the flip direction.
	 */
	X, Y, Z;
}
