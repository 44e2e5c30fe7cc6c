/*
 * Shows one page of an onboarding tour, chosen by pageIndex, over a full-screen background image.
 * onCreateView picks a set of text position ratios from the tour_animation flag, loads the page
 * texts and binds the views. onActivityCreated relies on those views and on pageIndex being set
 * already. It decodes the page background at a reduced size and places the support button, the
 * frame-animation image and both text views by ratios. startPageAnimation runs page 0 from
 * onResume and runs later pages when the pager selects them.
 */
package com.welsavik.ui.splash;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.crashreport.ZendeskHelper;

import com.welsavik.R;
import com.welsavik.common.ui.widget.RelativeImageView;
import com.welsavik.common.ui.widget.RelativeTextView;

import timber.log.Timber;

public class TourFragment extends Fragment {
  /**
   * Not final: onCreateView points these four fields at either the anim or the static arrays, and
   * onActivityCreated reads them, so every page uses whichever set was assigned last.
   */
  public static float [] textOneXRatios;
  public static float [] textOneYRatios;
  public static float [] textTwoXRatios;
  public static float [] textTwoYRatios;
  /**
   * Five entries per array, one per page, indexed by pageIndex and passed to the text views'
   * setxRatio and setyRatio.
   */
  public static final float [] animTextOneXRatios = new float [] {0.0F, 0.27F, 0.6805F, 0.0F, 0.54861F};
  public static final float [] animTextOneYRatios = new float [] {0.0F, 0.19F, 0.26F, 0.0F, 0.32285714F};
  public static final float [] animTextTwoXRatios = new float [] {0.0F, 0.38F, 0.48F, 0.1F, 0.0F};
  public static final float [] animTextTwoYRatios = new float [] {0.0F, 0.56F, 0.615F, 0.70714283F, 0.0F};
  public static final float [] staticTextOneXRatios = new float [] {0.0F, 0.42F, 0.57F, 0.0F, 0.42F};
  public static final float [] staticTextOneYRatios = new float [] {0.0F, 0.16F, 0.16F, 0.0F, 0.28F};
  public static final float [] staticTextTwoXRatios = new float [] {0.0F, 0.54F, 0.44F, 0.07F, 0.0F};
  public static final float [] staticTextTwoYRatios = new float [] {0.0F, 0.52F, 0.51F, 0.835F, 0.0F};
  /**
   * Only three entries, one per page that has a frame animation; they are read only when pageIndex
   * is less than tourAnimationIds.length.
   */
  public static final float [] imageWidthRatios = new float [] {0.61388886F, 0.44166666F, 0.21388888F};
  public static final float [] imageHeightRatios = new float [] {0.17857143F, 0.06714286F, 0.21388888F};

  public static final int [] welcomeScreenIds = new int [] {R.drawable.welcome_screen1,
      R.drawable.welcome_screen2, R.drawable.welcome_screen3,
      R.drawable.welcome_screen4, R.drawable.welcome_screen5};

  public static final int [] tourAnimationIds = new int [] {R.drawable.tour_animation_1,
      R.drawable.tour_animation_2, R.drawable.tour_animation_3};

  public static final float [] imageXRatios = new float [] {0.0F, 0.2777778F, 0.1625F};
  public static final float [] imageYRatios = new float [] {0.034285713F, 0.39142856F, 0.36142856F};
  /**
   * Must be set before onActivityCreated runs; values 0 to 4 fit the five-entry arrays, and a
   * larger value makes the array reads throw.
   */
  public int pageIndex = 0;
  public ImageView tourAnimationView;
  public LinearLayout notificationCardLayout;
  public ImageView notificationImageView;
  public TextView notificationTextView;
  public RelativeImageView tourAnimationImageView;
  /**
   * Null until onActivityCreated runs for pages 0 to 2, and stays null for pages 3 and 4, which
   * startPageAnimation checks before starting it.
   */
  public AnimationDrawable animationDrawable;
  public RelativeTextView textOneView;
  public RelativeTextView textTwoView;
  public String [] blackTexts;
  public String [] whiteTexts;
  public RelativeImageView faqView;

  public TourFragment() {
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    DisplayMetrics dimension = getResources().getDisplayMetrics();
    int width = dimension.widthPixels;
    int height = dimension.heightPixels;

    // Bound in onCreateView, which runs before onActivityCreated, so it is already set here.
    ImageView bmp = tourAnimationView;
    Resources res = getResources();

    int resID = welcomeScreenIds[pageIndex];
    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
    int inSampleSize = 1;
    // With inJustDecodeBounds true, BitmapFactory fills only outWidth and outHeight and allocates
    // no pixels, so the size check is cheap.
    bmpFactoryOptions.inJustDecodeBounds = true;

    BitmapFactory.decodeResource(res, resID, bmpFactoryOptions);

    Timber.tag("TourFragment").v("height/width: " + bmpFactoryOptions.outHeight + "," + bmpFactoryOptions.outWidth);
    if (bmpFactoryOptions.outHeight > height || bmpFactoryOptions.outWidth > width) {
      int halfHeight = bmpFactoryOptions.outHeight / 2;
      int halfWidth = bmpFactoryOptions.outWidth / 2;
      // Doubles the sample size while both halved dimensions still exceed the screen after
      // division. For example, a 4320x7680 image on a 1080x1920 screen gives halves of 2160x3840.
      // 3840 > 1920 and 2160 > 1080, so the size becomes 2. Then 3840/2 = 1920 is not greater than
      // 1920, so it stops at 2 and the image decodes at 2160x3840.
      while ((halfHeight / inSampleSize) > height
          && (halfWidth / inSampleSize) > width) {
        inSampleSize *= 2;
      }
    }

    Timber.tag("TourFragment").v("inSampleSize: " + inSampleSize);
    bmpFactoryOptions.inSampleSize = inSampleSize;

    // RGB_565 uses two bytes per pixel and has no alpha channel, which halves the memory of
    // ARGB_8888.
    bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    // Switched back off so the second decode actually loads the pixels, using the sample size
    // computed above.
    bmpFactoryOptions.inJustDecodeBounds = false;
    Bitmap bitmap = BitmapFactory.decodeResource(res, resID, bmpFactoryOptions);
    bmp.setImageBitmap(bitmap);

    // Set Support ImageView

    if (pageIndex == 4) {
      faqView.setVisibility(View.VISIBLE);
      faqView.setWidthRatio(0.14f);
      faqView.setHeightRatio(0.143f);
      faqView.setxRatio(0.666667f);
      faqView.setyRatio(0.680000f);
    } else {
      faqView.setVisibility(View.GONE);
    }
    // Background ImageView
    if (pageIndex < tourAnimationIds.length) {
      // The cast below requires this drawable to be an animation list; any other drawable type
      // throws ClassCastException.
      tourAnimationImageView.setBackgroundResource(tourAnimationIds[pageIndex]);
      animationDrawable = (AnimationDrawable) tourAnimationImageView.getBackground();
      if (pageIndex == 2) {
        // On page 2, each frame cross-fades into the next over 300 ms instead of switching at
        // once.
        animationDrawable.setExitFadeDuration(300);
      }
      tourAnimationImageView.setxRatio(imageXRatios[pageIndex]);
      tourAnimationImageView.setyRatio(imageYRatios[pageIndex]);
      tourAnimationImageView.setHeightRatio(imageHeightRatios[pageIndex]);
      tourAnimationImageView.setWidthRatio(imageWidthRatios[pageIndex]);
    }

    // Text Views
    textOneView.setText(blackTexts[pageIndex]);
    textTwoView.setText(whiteTexts[pageIndex]);
    // Right alignment is the default and is reset on every call; page 2 switches it back to left
    // below.
    textTwoView.setGravity(Gravity.RIGHT);

    textOneView.setxRatio(textOneXRatios[pageIndex]);
    textOneView.setyRatio(textOneYRatios[pageIndex]);

    textTwoView.setxRatio(textTwoXRatios[pageIndex]);
    textTwoView.setyRatio(textTwoYRatios[pageIndex]);

    if (pageIndex == 2) {
      textTwoView.setGravity(Gravity.LEFT);
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The same flag also decides, in onResume, whether the animated views are shown at all.
    if (getResources().getBoolean(R.bool.tour_animation)) {
      textOneXRatios = animTextOneXRatios;
      textOneYRatios = animTextOneYRatios;
      textTwoXRatios = animTextTwoXRatios;
      textTwoYRatios = animTextTwoYRatios;
    } else {
      textOneXRatios = staticTextOneXRatios;
      textOneYRatios = staticTextOneYRatios;
      textTwoXRatios = staticTextTwoXRatios;
      textTwoYRatios = staticTextTwoYRatios;
    }
    View view = inflater.inflate(R.layout.fragment_tour, container, false);
    blackTexts = getResources().getStringArray(R.array.tour_page_black_text);
    whiteTexts = getResources().getStringArray(R.array.tour_page_white_text);
    if (!getResources().getBoolean(R.bool.tour_animation)) {
      // Without animation, index 3 of the white texts uses the tablet wording instead of the array
      // entry.
      whiteTexts[3] = getString(R.string.tour_page_4_white_text_tablet);
    }
    tourAnimationView = (ImageView) view.findViewById(R.id.tour_animation);
    notificationCardLayout = view.findViewById(R.id.notification_card_layout);
    notificationImageView = view.findViewById(R.id.notification_card_image);
    notificationTextView = view.findViewById(R.id.notification_card_text);
    RelativeLayout notificationLayout = view.findViewById(R.id.tour_text_placing_layout);
    tourAnimationImageView = view.findViewById(R.id.tour_animation_image);
    textOneView = view.findViewById(R.id.tour_text_1);
    textTwoView = view.findViewById(R.id.tour_text_2);
    faqView = view.findViewById(R.id.tour_faq_view);
    faqView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Creates the shared support helper on the first tap and reuses it afterwards, then opens
        // its support screen from the host activity.
        if (ZendeskHelper.instance == null) {
          ZendeskHelper.instance = new ZendeskHelper();
        }
        ZendeskHelper.instance.showSupportActivity(getActivity(), null);
      }
    });

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getResources().getBoolean(R.bool.tour_animation)) {
      // Only page 0 starts its animation here; later pages are started when the pager selects
      // them.
      if (pageIndex == 0) startPageAnimation();
    } else {
      // Without animation, the notification image, the notification text and the frame-animation
      // image are hidden; the card layout itself is left visible.
      notificationImageView.setVisibility(View.GONE);
      notificationTextView.setVisibility(View.GONE);
      tourAnimationImageView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  public void startPageAnimation() {
    // Does nothing until onActivityCreated has loaded the page's animation drawable.
    if (pageIndex < tourAnimationIds.length) {
      if (animationDrawable != null) {
        animationDrawable.start();
      }
    }
    if (pageIndex == 3) {
      Animation fadeIn = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_in);
      Animation fadeOut = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out);
      notificationImageView.setImageResource(R.drawable.notificationlogo);
      notificationTextView.setText(R.string.tour_notification_card);

      fadeOut.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          notificationImageView.setImageResource(R.drawable.ic_price_drop_money_drop);
          notificationTextView.setText(getResources().getString(R.string.tour_notification_card_2));
          Animation fadeInCard1 = AnimationUtils.loadAnimation(TourFragment.this.getActivity(), R.anim.fade_in);
          notificationCardLayout.startAnimation(fadeInCard1);
          notificationCardLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });

      // false makes each child keep its own interpolator; the fade-in and fade-out play on the
      // card together, with timing from their anim resources.
      AnimationSet animationSet = new AnimationSet(false);
      animationSet.addAnimation(fadeIn);
      animationSet.addAnimation(fadeOut);
      notificationCardLayout.startAnimation(animationSet);
    }
  }

}
