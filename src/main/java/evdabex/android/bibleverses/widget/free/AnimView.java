/*
 * Plays a one-off entrance animation for a background drawable. AnimateBackground only stores the
 * drawable, loads the grow animation and raises a flag. The next onDraw sizes the drawable to the
 * canvas, wraps it with the animation in an AnimateDrawable and starts it. Each later draw paints
 * that wrapper and requests another frame until the animation reports it has ended.
 */
package evdabex.android.bibleverses.widget.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class AnimView extends ImageView
{
    private AnimateDrawable AnimDrawable = null;
    private Drawable oDrawable = null;
    private Bitmap bm = null;
    
    private boolean bStartAnimation = false;
    
    Animation an = null;

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The flag is cleared at once, so bounds, initialization and the wrapper are built only on
        // the first draw after each AnimateBackground call.
        if (bStartAnimation) {
        	bStartAnimation = false;
        
	        // Width over height of the image, for example 600x400 gives 1.5.
	        float ratio = (float)oDrawable.getIntrinsicWidth() / oDrawable.getIntrinsicHeight();
	        
	        // On a taller-than-wide canvas the image fills the full height and keeps its aspect
	        // ratio, centred horizontally. With a 480x800 canvas and ratio 1.5, newWidth is 1200
	        // and left is (480-1200)/2 = -360, so the image overflows equally on both sides.
	        if (canvas.getHeight() > canvas.getWidth())
	        {
		        int newHeight = (canvas.getHeight());
		        int newWidth = (int)(newHeight * ratio);
		
		        int left = ( (canvas.getWidth() - newWidth)/2);
		
		        // ... and position information
		        oDrawable.setBounds(left, 0, (left + newWidth), newHeight);
	        }
	        else 
	        {
	        	// Otherwise the image is stretched to the whole canvas, and its aspect ratio is
	        	// not kept.
	        	int newWidth = (canvas.getWidth());
	        	int newHeight = (canvas.getHeight());
	        	
	        	 // ... and position information
		        oDrawable.setBounds(0, 0, newWidth, newHeight);
	        }
	        
	        // constructs the animation
	        an.initialize(oDrawable.getIntrinsicWidth(), oDrawable.getIntrinsicHeight(), canvas.getWidth(), canvas.getHeight());
	        // binds the animation and the drawable
	        AnimDrawable = new AnimateDrawable(oDrawable, an);
	        
	        // kicks off the animation
	        an.startNow();
        }
        // performs actual animation..
        if (AnimDrawable != null) {
            // Requesting another frame only while the animation is still running is what drives it
            // forward; once it ends, the last frame is drawn with no more invalidation.
            AnimDrawable.draw(canvas);

            // checks if animation is finished
            if (!AnimDrawable.hasEnded())
            	invalidate();
        }
    }
    
    public void AnimateBackground(Context context, Drawable dr, Integer iIndex) {
        
       oDrawable = dr;
        
       
       // loads an animation object
       an = AnimationUtils.loadAnimation(context, R.anim.grow_v2);

       
      bStartAnimation = true;
      
    }
}
