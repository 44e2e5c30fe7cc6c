/*
 * Shows a pie chart of purchases within a from/to date range, or an empty view with an inbox-link
 * button when there are no orders. onCreateView restores the range from default shared
 * preferences, falling back to the earliest purchase date and today. It also wires each date label
 * to a picker dialog bounded by the other end of the range. A picked date goes through
 * onDatePicked, which saves it, updates the label and starts a LoadSlicesTask. onResume checks
 * whether any order exists up to today and starts the same task. highlightLegend bolds one legend
 * entry and needs legendViews to be set first.
 */
package com.welsavik.ui.slicendice;

import timber.log.Timber;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.auth.link.IntentFactory;
import app.dao.AbsOrderSelectionDao.OrderFilter;
import com.welsavik.database.SliceDB;
import ui.piechart.ChartResources;
import ui.piechart.LoadSlicesTask;

import com.welsavik.R;
import com.welsavik.common.model.PieSlice;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.StringUtils;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.ui.widget.PieChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SliceNDiceFragment extends BaseFragment {

  public static final int DEFAULT_INDEX = 0;

  public View contentView;
  public View noContentView;
  public TextView fromDateView;
  public TextView toDateView;
  public DatePickerDialog.OnDateSetListener fromDateListener, toDateListener;
  public PieChart pieChart;
  public LinearLayout legendColumn1, legendColumn2;
  public ChartResources chartHelper;
  /**
   * showDatePicker parses fromDate and toDate as "MMM dd, yyyy" and uses today if that fails.
   * minPurchaseDate is passed on unchanged as a picker bound, and bounds are parsed as
   * "yyyy-MM-dd".
   */
  public String fromDate, toDate, minPurchaseDate;
  public SharedPreferences preferences2;
  public ArrayList<PieSlice> pieSlices;
  public ArrayList<View> legendViews;
  public PieSlice selectedSlice = null;
  public int selectedIndex;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((BaseActivity) getActivity()).getActivityComponent().inject(this);

    // The event is tracked only on first creation, not when the fragment is recreated from saved
    // state.
    if (savedInstanceState == null) {
      amplitudeHelper.trackEvent("Slice and Dice");
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    preferences2 = PreferenceManager.getDefaultSharedPreferences(getActivity());

    // The earliest purchase date serves as the default from-date and as the lowest date the
    // from-picker allows.
    minPurchaseDate = SliceDB.itemDao.getEarliestPurchaseDate();
    Timber.tag("SliceNDiceFragment").v(" minPurchaseDate " + minPurchaseDate);

    Date today = new Date();
    // Saved strings win, and the defaults apply only when a key has never been written.
    // onDatePicked is the only writer shown.
    toDate = preferences2.getString(getString(R.string.to_date_key),
        DateUtils.getMonthDayYear(getActivity(), today, false));
    fromDate = preferences2.getString(getString(R.string.from_date_key),
        StringUtils.formatDateMMMddyyyy(minPurchaseDate));
    Timber.tag("SliceNDiceFragment").v("fromDate " + fromDate + ", toDate " + toDate);

    View root = inflater.inflate(R.layout.fragment_slice_n_dice, container, false);
    contentView = root.findViewById(R.id.content);
    noContentView = root.findViewById(R.id.no_content);

    pieChart = root.findViewById(R.id.pieChart);
    fromDateView = root.findViewById(R.id.slice_n_dice_from_date);
    toDateView = root.findViewById(R.id.slice_n_dice_to_date);
    fromDateView.setText(fromDate);
    toDateView.setText(toDate);

    // Both listeners go through onDatePicked and differ only in the isToDate flag.
    fromDateListener = new DatePickerDialog.OnDateSetListener() {
      public void onDateSet(DatePicker view, int year, int month, int day) {
        onDatePicked(SliceNDiceFragment.this, year, month, day, false);
      }
    };

    toDateListener = new DatePickerDialog.OnDateSetListener() {
      public void onDateSet(DatePicker view, int year, int month, int day) {
        onDatePicked(SliceNDiceFragment.this, year, month, day, true);
      }
    };

    fromDateView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The from-picker runs from the earliest purchase up to the current to-date, converted to
        // yyyy-MM-dd, so the range cannot be inverted from this side.
        showDatePicker(fromDateListener, fromDate, minPurchaseDate,
            StringUtils.formatDateyyyyMMdd(toDate));
      }
    });

    toDateView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The to-picker runs from the current from-date up to today.
        showDatePicker(toDateListener,
            toDate,
            StringUtils.formatDateyyyyMMdd(fromDate),
            StringUtils.formatDateyyyyMMdd(new Date()));
      }
    });

    // reference legend
    legendColumn1 = root.findViewById(R.id.legendColumn1);
    legendColumn2 = root.findViewById(R.id.legendColumn2);

    chartHelper = new ChartResources((AppCompatActivity) getActivity());
    View linkInbox = root.findViewById(R.id.link_inbox);
    linkInbox.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(IntentFactory.createLinkInboxIntent(getActivity()));
      }
    });

    return root;
  }

  @Override public void onResume() {
    super.onResume();

    boolean contentAvailable = false;
    String todayString =
        DateUtils.getMonthDayYear(getActivity(), new Date(), false);
    String minPurchaseDate = SliceDB.itemDao.getEarliestPurchaseDate();
    // This filter spans earliest purchase to today, not the user's chosen range. So the empty view
    // shows only when there are no orders at all.
    OrderFilter filter = SliceDB.applicationDao.createQueryWithOptions(minPurchaseDate, todayString, false, null);
    // toList().blockingGet() blocks until the stream completes and returns every emitted order as
    // one list.
    List<?> pinboardItems = SliceDB.orderDao.observeOrders(filter).toList().blockingGet();
    if (pinboardItems.size() > 0) contentAvailable = true;
    if (!contentAvailable) {
      noContentView.setVisibility(View.VISIBLE);
      contentView.setVisibility(View.GONE);
    } else {
      // show charts
      noContentView.setVisibility(View.GONE);
      contentView.setVisibility(View.VISIBLE);
      final String excludeCategory = getString(R.string.other_category);
      // The task gets the fragment itself, plus the "other" category string to exclude from the
      // slices.
      new LoadSlicesTask(SliceNDiceFragment.this, excludeCategory).execute();
    }
  }

  public void showDatePicker(DatePickerDialog.OnDateSetListener dateSetListener,
      String date, String minDate, String maxDate) {
    Date d;
    try {
      SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
      d = df.parse(date);
    } catch (ParseException e) {
      e.printStackTrace();
      d = new Date();
    }
    Bundle args = new Bundle();
    // Calendar months are zero-based, which is what DatePickerDialog expects. A March date is
    // stored as month 2.
    Calendar c = Calendar.getInstance();
    c.setTime(d);
    args.putInt("year", c.get(Calendar.YEAR));
    args.putInt("month", c.get(Calendar.MONTH));
    args.putInt("day", c.get(Calendar.DAY_OF_MONTH));
    args.putString("mindate", minDate);
    args.putString("maxdate", maxDate);
    // The listener's identity is recorded as a flag so the dialog can rebuild the right listener
    // after it is recreated.
    args.putBoolean("istodate", dateSetListener == toDateListener);
    DatePickerFragment f = new DatePickerFragment();
    f.setArguments(args);
    // This field is not part of the arguments, so it is null when the system recreates the dialog.
    // onCreateDialog then rebuilds it from "istodate".
    f.dateSetListener = dateSetListener;
    f.show(getChildFragmentManager(), "datePicker");
  }

  /**
   * Date Picker
   */
  public static class DatePickerFragment extends DialogFragment {

    public DatePickerDialog.OnDateSetListener dateSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final Bundle args = getArguments();
      // Rebuilds the listener only when it was lost and the parent is this fragment type. It
      // routes to the same onDatePicked as the original.
      if (dateSetListener == null && getParentFragment() instanceof SliceNDiceFragment) {
        final SliceNDiceFragment parent = (SliceNDiceFragment) getParentFragment();
        final boolean isToDate = args.getBoolean("istodate");
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
          public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
            onDatePicked(parent, pickedYear, pickedMonth, pickedDay, isToDate);
          }
        };
      }
      int year = args.getInt("year");
      int month = args.getInt("month");
      int day = args.getInt("day");
      DatePickerDialog dialog =
          new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
      // A null bound is skipped, so that side of the picker stays unbounded.
      applyBound(dialog.getDatePicker(), args.getString("mindate"), false);
      applyBound(dialog.getDatePicker(), args.getString("maxdate"), true);
      return dialog;
    }

    private static void applyBound(DatePicker picker, String date, boolean isMax) {
      if (date == null) return;
      try {
        // A bound that does not parse as yyyy-MM-dd is logged and left unset, not thrown.
        Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        if (isMax) {
          picker.setMaxDate(d.getTime());
        } else {
          picker.setMinDate(d.getTime());
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Stores the picked date as the start or end of the range and reloads the slices.
   */
  public static void onDatePicked(final SliceNDiceFragment f, int year, int month, int day,
      boolean isToDate) {
    // Calendar.getInstance starts at the current moment, and set changes only the date fields, so
    // the current time of day is kept. The month is zero-based, as the picker delivers it.
    Calendar cal = Calendar.getInstance();
    cal.set(year, month, day);
    Date date = cal.getTime();

    if (isToDate) {
      f.toDate = StringUtils.formatDateMMMddyyyy(date);
      // Saving the string lets the next onCreateView restore this end of the range.
      f.preferences2.edit()
          .putString(f.getString(R.string.to_date_key), f.toDate).apply();
      f.toDateView.setText(f.toDate);
    } else {
      f.fromDate = StringUtils.formatDateMMMddyyyy(date);
      f.preferences2.edit()
          .putString(f.getString(R.string.from_date_key), f.fromDate).apply();
      f.fromDateView.setText(f.fromDate);
    }
    // The slices are reloaded whichever end of the range changed.
    final String excludeCategory = f.getString(R.string.other_category);
    new LoadSlicesTask(f, excludeCategory).execute();
  }

  /**
   * Refresh legends, highlighting one of them.
   *
   * @param f The fragment holding the legends.
   * @param highlightIndex The slice to be highlighted.
   */
  public static void highlightLegend(SliceNDiceFragment f, int highlightIndex) {
    // Only the entry whose index equals highlightIndex is bold. An index outside the list, such as
    // -1, leaves every entry normal.
    for (int index = 0; index < f.legendViews.size(); index++) {
      Timber.tag("SliceNDiceFragment")
          .v(String.valueOf(index));
      View legendParent = f.legendViews.get(index);
      TextView legendView = legendParent.findViewById(R.id.legend_text);
      if (index == highlightIndex) {
        // override the text appearance in xml file
        legendView.setTypeface(null, Typeface.BOLD);
      } else {
        // set font to normal
        legendView.setTypeface(null, Typeface.NORMAL);
      }
    }
  }
}
