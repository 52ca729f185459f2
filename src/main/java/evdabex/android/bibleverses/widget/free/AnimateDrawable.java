/*
 * Each draw samples the animation at the current animation clock, applies the resulting matrix and
 * alpha to the canvas and drawable, draws, and then puts the canvas back as it was. hasEnded lets
 * a caller stop redrawing once the animation is over.
 */
package evdabex.android.bibleverses.widget.free;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * Draws a drawable under the transformation that an animation gives at the current time.
 */
public class AnimateDrawable {

	private Drawable mDrawable = null;
	private Animation mAnimation = null;
	/**
	 * Reused on every draw; getTransformation overwrites its matrix and alpha each time, so no new
	 * object is made per frame.
	 */
	private Transformation mTransformation = new Transformation();

	public AnimateDrawable(Drawable drawable, Animation animation) {
		mDrawable = drawable;
		mAnimation = animation;
	}

	public boolean hasEnded() {
		return mAnimation.hasEnded();
	}

	public void draw(Canvas canvas) {
		mAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);

		// Restoring to this count after drawing keeps the animation's matrix from affecting later
		// drawing on the same canvas.
		int iSave = canvas.save();
		canvas.concat(mTransformation.getMatrix());
		// Transformation alpha runs from 0 to 1 and the drawable takes 0 to 255, so 0.5 becomes
		// 127 after the int cast.
		mDrawable.setAlpha((int)(255 * mTransformation.getAlpha()));
		mDrawable.draw(canvas);
		canvas.restoreToCount(iSave);
	}
}
