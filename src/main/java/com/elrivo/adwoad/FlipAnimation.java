package com.elrivo.adwoad;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A 3-D turn of a view about its centre (centerX, centerY), from fromDegrees to toDegrees around the
 * axis its type names. As it turns the view moves by (depthX, depthY, depthZ): from its place to
 * there when reverse, from there back to its place otherwise.
 */
final class FlipAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthX;
	private final float depthY;
	private final float depthZ;
	private final boolean reverse;
	private final TransitionType type;
	private final Camera camera = new Camera();

	FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthX, float depthY,
			float depthZ, boolean reverse, TransitionType type) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthX = depthX;
		this.depthY = depthY;
		this.depthZ = depthZ;
		this.reverse = reverse;
		this.type = type;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		float depth = reverse ? interpolatedTime : 1.0f - interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(depthX * depth, depthY * depth, depthZ * depth);
		if (type == TransitionType.X) {
			camera.rotateX(degrees);
		} else if (type == TransitionType.Y) {
			camera.rotateY(degrees);
		} else {
			camera.rotateZ(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
