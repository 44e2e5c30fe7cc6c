/*
 * Chains slideshow rounds: when the fade-out ends, it hides the faded view and schedules the next
 * swap, passing the views in the order ImageSlideshow expects for the current visibleSlot.
 */
package app.auth.link;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageSwapAnimatorListener extends AnimatorListenerAdapter {

  public final ImageSlideshow slideshow;
  public final ImageView outView;
  public final ImageView inView;
  public final ArrayList urls;

  public ImageSwapAnimatorListener(ImageSlideshow slideshow, ImageView outView,
      ImageView inView, ArrayList urls) {
    this.slideshow = slideshow;
    this.outView = outView;
    this.inView = inView;
    this.urls = urls;
  }

  public void onAnimationEnd(Animator animation) {
    outView.setVisibility(View.GONE);
    // With visibleSlot 2, the next round's else branch loads its first argument, so the faded view
    // goes first.
    if (slideshow.visibleSlot == 2) {
      slideshow.showNext(outView, inView, urls);
    } else {
      slideshow.showNext(inView, outView, urls);
    }
  }
}
