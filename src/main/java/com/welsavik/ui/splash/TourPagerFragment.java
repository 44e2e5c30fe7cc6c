/*
 * Hosts the tour pages in a ViewPager with a circle indicator and a start button that leads to
 * sign-up. onCreate takes the analytics helper from the host activity's component and builds the
 * page adapter on the child fragment manager. The page-change callback, delivered through the
 * indicator, tracks the furthest page reached and starts the selected page's animation.
 */
package com.welsavik.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.signup.TourPagerAdapter;

import com.welsavik.R;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.ui.common.base.BaseActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Objects;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class TourPagerFragment extends Fragment implements ViewPager.OnPageChangeListener  {

  @Inject
  public AmplitudeHelper amplitudeHelper;

  public CirclePageIndicator pageIndicator;
  public TourPagerAdapter pagerAdapter;
  public int maxPageReached = 0;
  public ViewPager pager;

  public TourPagerFragment() {

  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The host activity must be a BaseActivity, or this cast throws.
    AmplitudeHelper helper = ((BaseActivity) getActivity()).activityComponent.appComponent.getAmplitudeHelper();
    // Fails fast with a named NullPointerException if the component returns no helper.
    Objects.requireNonNull(helper, "Cannot return null from a non-@Nullable component method");
    amplitudeHelper = helper;
    pagerAdapter = new TourPagerAdapter(getChildFragmentManager());
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_tour_pager, container, false);

    pager = (ViewPager) view.findViewById(R.id.tour_pager);
    pager.setAdapter(pagerAdapter);
    // Keeps one page on each side alive, so the fragment for a newly selected neighbouring page
    // usually already exists.
    pager.setOffscreenPageLimit(1);
    pageIndicator = (CirclePageIndicator) view.findViewById(R.id.circle_page_indicator);
    pageIndicator.setViewPager(pager);
    // The listener is set on the indicator because the indicator takes over the pager's
    // page-change listener and forwards the events.
    pageIndicator.setOnPageChangeListener(this);

    Button startUseApp = (Button) view.findViewById(R.id.start);
    startUseApp.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v) {
      // After logging the event, it starts sign-up and finishes the host activity, so Back does
      // not return to the tour.
      amplitudeHelper.trackEvent("Onboarding Started");
         getActivity().startActivity(new Intent(getActivity(), SignUpActivity.class));
         getActivity().finish();
     }
   });
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();

    JSONObject prop = new JSONObject();
    Integer maxPage = maxPageReached;
    if (maxPage != null) {
      try {
        prop.put("Page", maxPage);
      } catch (JSONException e) {
        // Wraps the checked JSONException in an unchecked exception, because onPause cannot throw
        // checked exceptions.
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Detached so the indicator no longer calls back into this fragment once its view is gone.
    pageIndicator.setOnPageChangeListener(null);
    pageIndicator = null;
  }



  // Callback

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    // Only ever rises, so going back to an earlier page leaves the highest index in place.
    if (position > maxPageReached) {
      maxPageReached = position;
    }

    if (position < 4) {
      // Look up the page fragment by the tag the pager adapter gave it
      TourFragment fragment = (TourFragment) pagerAdapter.fragmentManager.findFragmentByTag("android:switcher:2131297174:" + (long) position);
      // Null when the pager has not created that page's fragment yet, in which case no animation
      // starts.
      if (fragment != null) {
        fragment.startPageAnimation();
      }
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

}
