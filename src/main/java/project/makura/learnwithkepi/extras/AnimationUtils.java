/*
 * Slides a list item vertically into place: it starts 300 pixels below its resting position when
 * goesDown is true, or 300 above otherwise, and moves to zero over one second.
 */
package project.makura.learnwithkepi.extras;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;

public class AnimationUtils
{
    public static void animate(RecyclerView.ViewHolder holder, boolean goesDown) {

        ObjectAnimator animatorTranslateY;

        animatorTranslateY = ObjectAnimator.ofFloat(holder.itemView, "translationY", goesDown ? 300 : -300, 0);
        animatorTranslateY.setDuration(1000);

        animatorTranslateY.start();
    }
}
