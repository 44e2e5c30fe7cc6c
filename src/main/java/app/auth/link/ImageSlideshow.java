/*
 * Runs an endless cross-fade between two image views. Each new image comes from a URL list or,
 * when that list is empty, from a fixed set of logo drawables. showNext waits 1.5 seconds, then
 * fades a new image into the hidden view while the shown view fades out over one second.
 * ImageSwapAnimatorListener calls showNext again when the fade-out ends. visibleSlot, logoIndex
 * and urlIndex carry over between rounds, and cancel breaks the loop.
 */
package app.auth.link;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.welsavik.auth.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Implements two-way slide show to alternate two image views. the image view order changes each
 * time an image is swapped in.
 */
public class ImageSlideshow {

  /**
   * Twenty drawables, cycled in order by logoIndex when no URLs are given.
   */
  public static final int[] logoDrawables = {
      R.drawable.bootstrap_amazon,
      R.drawable.bootstrap_apple,
      R.drawable.bootstrap_bestbuy,
      R.drawable.bootstrap_bloomingdals,
      R.drawable.bootstrap_costco,
      R.drawable.bootstrap_dell,
      R.drawable.bootstrap_ebay,
      R.drawable.bootstrap_etsy,
      R.drawable.bootstrap_groupon,
      R.drawable.bootstrap_homedepot,
      R.drawable.bootstrap_jcrew,
      R.drawable.bootstrap_macys,
      R.drawable.bootstrap_newegg,
      R.drawable.bootstrap_nordstrom,
      R.drawable.bootstrap_qvc,
      R.drawable.bootstrap_target,
      R.drawable.bootstrap_ticketmaster,
      R.drawable.bootstrap_toysrus,
      R.drawable.bootstrap_walmart,
      R.drawable.bootstrap_zappos,
  };

  public Picasso picasso;
  public Handler handler = new Handler();
  /**
   * Which of the two views is current, 1 or 2; it flips on each swap, and
   * ImageSwapAnimatorListener reads it to keep the argument order stable.
   */
  public int visibleSlot = 1;
  public int logoIndex = 0;
  public int urlIndex = 0;
  /**
   * The view being faded out, kept so cancel can detach its end listener.
   */
  private ImageView fadingAnim;

  public ImageSlideshow(Picasso picasso) {
    this.picasso = picasso;
  }

  /**
   * Drops the pending swap and the running fade's end listener, so the slideshow stops.
   */
  public void cancel() {
    handler.removeCallbacksAndMessages(null);
    if (fadingAnim != null) {
      fadingAnim.animate().setListener(null);
      fadingAnim = null;
    }
  }

  public void showNext(final ImageView inView, final ImageView outView, final ArrayList<String> urls) {
    // Only one swap may be pending, so any earlier posted runnable is dropped first.
    handler.removeCallbacksAndMessages(null);
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        ImageView tempSwap;
        ImageView fadingView;
        if (visibleSlot == 1) {
          visibleSlot = 2;
          tempSwap = outView;
          fadingView = inView;
        } else {
          visibleSlot = 1;
          tempSwap = inView;
          fadingView = outView;
        }

        if (urls.size() == 0) {
          if (logoIndex >= logoDrawables.length) {
            logoIndex = 0;
          }
          tempSwap.setImageResource(logoDrawables[logoIndex++]);
        } else {
          // The index wraps before it is read, so with three URLs it runs 0, 1, 2, 0.
          if (urlIndex >= urls.size()) {
            urlIndex = 0;
          }
          picasso.load(urls.get(urlIndex++)).resize(200, 200).centerCrop().into(tempSwap, null);
        }

        tempSwap.setAlpha(0f);
        tempSwap.setVisibility(View.VISIBLE);
        tempSwap.animate()
            .alpha(1f)
            .setDuration(1000)
            .setListener(null);
        fadingAnim = fadingView;
        fadingView.animate()
            .alpha(0f)
            .setDuration(1000)
            .setListener(new ImageSwapAnimatorListener(ImageSlideshow.this, fadingView, tempSwap, urls));
      }
    }, 1500);
  }
}
