/*
 * Spins a view one full turn about its vertical axis over three seconds, slowing toward the end.
 */
package com.ixronor.partner.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation { 
	int centerX; 
	int centerY; 

	Camera camera = new Camera(); 
	float maxDegrees = 360.0f; 
	long duration = 3000; 

	@Override 
	public void initialize(int width, int height, int parentWidth, 
			int parentHeight) { 
		super.initialize(width, height, parentWidth, parentHeight); 

		// The pivot is the view's own center, taken from its size when initialize runs.
		centerX = width / 2; 
		centerY = height / 2; 

		setDuration(duration); 
		setInterpolator(new DecelerateInterpolator()); 
	} 

	@Override 
	protected void applyTransformation(float interpolatedTime, 
			Transformation transformation) { 

		final Matrix matrix = transformation.getMatrix(); 

		camera.save(); 
		camera.rotateY(maxDegrees * interpolatedTime); 
		camera.getMatrix(matrix); 

		// Moves the pivot to the origin before the camera rotation and back after it, so the view
		// turns about its center rather than its top-left corner.
		matrix.preTranslate(-centerX, -centerY); 
		matrix.postTranslate(centerX, centerY); 

		camera.restore(); 
	} 
}
