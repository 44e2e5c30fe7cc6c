/*
 * Draws a category spending pie chart and turns touches into slice selection. onMeasure sizes the
 * square `bounds` and `radius` that onDraw and onTouchEvent both read. Before the first draw,
 * callers must set the slices, total, item count and `animationProgress`. onDraw paints the
 * unselected slices, then enlarges the one at `selectedIndex`. It covers the center with a white
 * disc and writes either the grand totals or the selected slice's percentage with a corner label.
 * A touch maps its angle to a cumulative share to pick a slice, then syncs the selection into the
 * listener's fragment, and a repeated touch on the same slice opens its purchases.
 */
package com.welsavik.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;


import com.welsavik.R;
import com.welsavik.common.model.PieSlice;
import com.welsavik.common.utils.StringUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.ui.purchase.PurchasesActivity;
import com.welsavik.ui.slicendice.SliceNDiceFragment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.joda.time.LocalDate;
import ui.piechart.SliceSelectionListener;
import timber.log.Timber;

/**
 * Pie chart of the spending per category. Touching a slice selects it and shows
 * its share of the total in the center together with a label next to the pie.
 */
public class PieChart extends View {
    /**
     * Static, so all instances share the palette from the last constructed chart; slice i uses
     * entry i modulo `colorCount`, so palette colors repeat when there are more slices than
     * entries.
     */
    public static String[] colors;
    public static int colorCount;

    /**
     * Only ever cast to SliceSelectionListener in onTouchEvent.
     */
    public SelectionListener listener = null;

    public ArrayList<PieSlice> slices = new ArrayList<>();

    /**
     * -1 means no slice is selected; any other value indexes `slices`.
     */
    public int selectedIndex = -1;
    public int maxRadius = 0;
    public int sliceCount = 0;

    /**
     * Null until onMeasure sees a non-zero width and height; onDraw temporarily enlarges it and
     * restores it.
     */
    public RectF bounds = null;
    public Paint strokePaint;
    public Paint fillPaint;
    public Paint textPaint;
    public Paint centerPaint;
    public Paint leaderPaint;
    public Paint primaryTextPaint, secondaryTextPaint;

    public int slicePadding;
    public int viewWidth;
    public int viewHeight;
    public int radius;
    public float density = 0;
    /**
     * Multiplies each slice's sweep in onDraw, so 0 draws no slice area and 1 draws full slices;
     * the slice start angles ignore it.
     */
    public float animationProgress = 0.0f;
    /**
     * Denominator for every slice share in onDraw and onTouchEvent; the rest of the view expects
     * it to be the sum of the slice totals.
     */
    public int total = 0;
    public int itemCount = 0;
    public float bigTextSize;
    public float smallTextSize;
    public int labelPadding;
    public int linePadding;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the constructor stops here, leaving the palette and paints unset.
        if (isInEditMode()) {
            return;
        }

        colors = getResources().getStringArray(R.array.pie_chart_colors);
        colorCount = colors.length;

        float textSize = getResources().getDisplayMetrics().scaledDensity;
        density = context.getResources().getDisplayMetrics().density;

        labelPadding = (int) getResources().getDimension(R.dimen.piechart_label_padding);
        // Two pixels at density 1, otherwise two density-scaled pixels, used as extra spacing
        // between label rows.
        linePadding = (int) ((density != 1) ? density * 2 : 2);


        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.0f);
        strokePaint.setColor(0xFFFFFFFF);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(0xffffffff);

        leaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leaderPaint.setStrokeWidth(8.0f);

        bigTextSize = getResources().getDimension(R.dimen.piechart_label_size_big);
        smallTextSize = getResources().getDimension(R.dimen.piechart_label_size_small);

        primaryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        primaryTextPaint.setColor(getResources().getColor(R.color.transparent_black_87));
        primaryTextPaint.setTextSize(bigTextSize);
        primaryTextPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        secondaryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryTextPaint.setColor(getResources().getColor(R.color.transparent_black_87));
        secondaryTextPaint.setTextSize(smallTextSize);
        secondaryTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float trueAngle = 0.0f;
        float drawAngle = 0.0f;
        float startAngle = 0.0f;
        float sliceAngle = 0.0f;
        float selectedDrawAngle = 0.0f;


        // Slices run clockwise from 12 o'clock, starting at -90 degrees in Canvas terms.
        for (int i = 0; i < sliceCount; ++i) {
            fillPaint.setColor(Color.parseColor(colors[i % colorCount]));

            // A slice of 30 out of a total of 120 gets 360 * 0.25 = 90 degrees.
            sliceAngle = 360.0f * ((float) slices.get(i).getTotal() / total);
            drawAngle = sliceAngle * animationProgress;

            if (selectedIndex == i) {
                // the selected slice is drawn enlarged after the others
                startAngle = (-90.0f + trueAngle);
                selectedDrawAngle = drawAngle;
            } else {
                canvas.drawArc(bounds, (-90.0f + trueAngle), (drawAngle), true, fillPaint);
            }

            // Advances by the full angle, not the animated one, so each slice keeps its final
            // start position while growing.
            trueAngle += sliceAngle;
        }

        int centerX = this.getWidth() / 2;
        int centerY = this.getHeight() / 2;

        if (selectedIndex != -1) {
            fillPaint.setColor(Color.parseColor(colors[selectedIndex % colorCount]));

            // With maxRadius 240 the pad is 20, so the selected arc's radius grows by 20 pixels;
            // the inset is undone below because `bounds` is reused on every frame.
            int pad = maxRadius / 12;
            bounds.inset(-pad, -pad);

            canvas.drawArc(bounds, startAngle, selectedDrawAngle, true, fillPaint);
            canvas.drawArc(bounds, startAngle, selectedDrawAngle, true, strokePaint);

            bounds.inset(pad, pad);

            int midXStart = this.getWidth() / 2;
            int midYStart = this.getHeight() / 2;

            // Mid-angle of the selected slice, normalized into 0 to 360. Because screen y grows
            // downward, a mid-angle of 45 degrees points down-right.
            double rads = Math.toRadians((startAngle + (selectedDrawAngle / 2.0f) + 360.0f) % 360.0f);
            float sinRads = (float) Math.sin(rads);
            // The signs of cosine and sine pick the corner for the label; an exact zero gives 0,
            // which the placement code treats like a positive direction.
            int xDir = (int) Math.signum((float) Math.cos(rads));
            int yDir = (int) Math.signum(sinRads);

            // Drawn after the slices so the pie becomes a ring, with the center free for text.
            canvas.drawCircle(centerX, centerY, 2 * radius / 5, centerPaint);

            textPaint.setColor(getResources().getColor(R.color.transparent_black_87));

            //draw percentage of total amount
            textPaint.setTextSize(radius * 0.25f);
            NumberFormat percentFormat = NumberFormat.getPercentInstance();
            // A slice of 25 out of 100 formats as 25% in the default locale.
            String percentage = percentFormat.format((float) slices.get(selectedIndex).getTotal() / total);
            canvas.drawText(percentage, centerX, centerY + radius * 0.0666667f, textPaint);

            textPaint.setTextSize(radius * 0.08f);
            canvas.drawText(getContext().getString(R.string.of_slice_n_dice) + Utilities.formatPrice(total, false), centerX, centerY + radius * 0.17f, textPaint);

            String category = slices.get(selectedIndex).getCategory();
            // This local String hides the int field `total` for the rest of the block, so later
            // uses of `total` mean the formatted slice amount.
            String total = Utilities.formatPrice(slices.get(selectedIndex).getTotal(), false);
            String numItems = String.valueOf(slices.get(selectedIndex).getNumberOfItems());

            int maxCategoryLineLength = 14;
            String wrappedCategory;
            if (category != null) {
                // wrap the category at spaces into lines of at most maxCategoryLineLength characters
                String newLine = System.lineSeparator();
                // Each pass looks at the next maxCategoryLineLength + 1 characters from `offset`
                // and ends the line at the last space in that window.
                Pattern wrapOn = Pattern.compile(" ");
                int length = category.length();
                StringBuilder wrapped = new StringBuilder(length + 32);
                int offset = 0;
                while (offset < length) {
                    int lineEnd = offset + maxCategoryLineLength;
                    Matcher matcher = wrapOn.matcher(category.substring(offset,
                            Math.min((int) Math.min(Integer.MAX_VALUE, lineEnd + 1L), length)));
                    int wrapAt;
                    if (matcher.find()) {
                        // A space at the very start of a line is skipped rather than producing an
                        // empty line.
                        if (matcher.start() == 0) {
                            offset = matcher.end() + offset;
                            continue;
                        }
                        wrapAt = matcher.start() + offset;
                    } else {
                        wrapAt = -1;
                    }
                    // The remainder fits on one line, so it is appended after the loop.
                    if (length - offset <= maxCategoryLineLength) {
                        break;
                    }
                    // Moves `wrapAt` to the last space in the window. Tracing "Food and household
                    // goods": the first window ends the line at "Food and", the next at
                    // "household", and "goods" fits.
                    while (matcher.find()) {
                        wrapAt = matcher.start() + offset;
                    }
                    if (wrapAt >= offset) {
                        wrapped.append(category, offset, wrapAt);
                        wrapped.append(newLine);
                    } else {
                        // a word longer than a line is kept whole up to the next space
                        Matcher longWordMatcher = wrapOn.matcher(category.substring(lineEnd));
                        if (longWordMatcher.find()) {
                            wrapAt = longWordMatcher.start() + offset + maxCategoryLineLength;
                        }
                        // No space remains at all, so the rest of the category is appended as one
                        // line.
                        if (wrapAt < 0) {
                            wrapped.append(category, offset, category.length());
                            offset = length;
                            continue;
                        }
                        wrapped.append(category, offset, wrapAt);
                        wrapped.append(newLine);
                    }
                    offset = wrapAt + 1;
                }
                wrappedCategory = wrapped.append(category, offset, category.length()).toString();
            } else {
                wrappedCategory = "";
            }
            // The limit of 2 yields at most two elements; any third wrapped line stays inside the
            // second element together with its separator.
            String[] categoryLines = wrappedCategory.split(System.lineSeparator(), 2);
            Timber.tag("PieChart").v(categoryLines[0]);
            float labelWidth;

            if (categoryLines.length > 1) {
                labelWidth = primaryTextPaint.measureText(categoryLines[0]);
                labelWidth = Math.max(labelWidth, primaryTextPaint.measureText(categoryLines[1]));
            } else {
                labelWidth = primaryTextPaint.measureText(categoryLines[0]);
            }

            labelWidth = Math.max(labelWidth, Math.max(primaryTextPaint.measureText(total + getContext().getString(R.string.spent)),
                    primaryTextPaint.measureText(numItems + getContext().getString(R.string.items))));
            // For a label down and to the right (xDir = 1, yDir = 1), X and Y land labelPadding in
            // from the right and bottom edges, and the block is then shifted left by its width.
            float X = midXStart + xDir * (midXStart - labelPadding);
            float Y = midYStart + yDir * (midYStart - labelPadding);
            float x = (xDir >= 0) ? X - labelWidth : X;
            // A label in the lower half is raised by one row height per category line plus the
            // amount and item rows, and a further 8 pixels.
            float y = (yDir >= 0) ? Y - (bigTextSize * (categoryLines.length + 2)) - 8 : Y;

            leaderPaint.setColor(Color.parseColor(colors[selectedIndex % colorCount]));
            // A colored bar in the slice's color, as wide as the widest label row, above the text
            // rows.
            canvas.drawLine(x, y, x + labelWidth, y, leaderPaint);


            canvas.drawText(categoryLines[0], x, y + bigTextSize + linePadding * 1, primaryTextPaint);
            // `count` is the row number of the next row to draw; it becomes 3 when the category
            // takes two rows.
            int count = 2;
            if (categoryLines.length > 1) {
                canvas.drawText(categoryLines[1], x, y + (bigTextSize + linePadding) * 2, primaryTextPaint);
                ++count;
            }

            canvas.drawText(total, x, y + (bigTextSize + linePadding) * count, primaryTextPaint);
            // The secondary suffix starts where the primary amount text ends, so both read as one
            // line in two weights.
            canvas.drawText(getContext().getString(R.string.spent), x + primaryTextPaint.measureText(total), y + (bigTextSize + linePadding) * count, secondaryTextPaint);
            ++count;
            canvas.drawText(numItems, x, y + (bigTextSize + linePadding) * count, primaryTextPaint);
            canvas.drawText(getContext().getString(R.string.items), x + primaryTextPaint.measureText(numItems), y + (bigTextSize + linePadding) * count, secondaryTextPaint);


        } else {
            canvas.drawCircle(centerX, centerY, 2 * radius / 5, centerPaint);

            textPaint.setColor(getResources().getColor(R.color.transparent_black_54));

            textPaint.setTextSize(radius * 0.08f);

            canvas.drawText(getContext().getString(R.string.amount_spent), centerX, centerY - radius * 0.15f, textPaint);
            canvas.drawText(getContext().getString(R.string.total_items), centerX, centerY + radius * 0.15f, textPaint);

            textPaint.setTextSize(radius * 0.15f);
            textPaint.setColor(getResources().getColor(R.color.transparent_black_87));
            canvas.drawText(Utilities.formatPrice(total, false), centerX, centerY, textPaint);
            canvas.drawText("" + StringUtils.addCommasToNumber(itemCount), centerX, centerY + radius * 2* 0.15f, textPaint);

        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        slicePadding = (int) getResources().getDimension(R.dimen.slice_n_dice_padding);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (viewWidth != 0 && viewHeight != 0) {
            // Half of the shorter side; a 1080 x 800 view gives maxRadius 400.
            maxRadius = ((viewWidth > viewHeight) ? viewHeight / 2 : viewWidth / 2);
            // With a slice padding of 40 that gives radius 360 and bounds (180, 40, 900, 760), a
            // square centered in the view.
            radius = maxRadius - slicePadding;
            bounds = new RectF(viewWidth / 2 - radius, viewHeight / 2 - radius, viewWidth / 2 + radius, viewHeight / 2 + radius);
        }

        setMeasuredDimension(viewWidth, viewHeight);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (this.getMeasuredHeight() > 0) {
            // Fixes the layout height to the measured value so later layout passes keep it.
            params.height = this.getMeasuredHeight();
        }

        Timber.tag("PieChart height").v(String.valueOf(this.getMeasuredHeight()));
        Timber.tag("PieChart width").v(String.valueOf(this.getMeasuredWidth()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - (viewWidth / 2);
        float dy = event.getY() - (viewHeight / 2);

        // Distance from the view's center as measured in onMeasure; touches beyond the pie clear
        // the selection.
        if (Math.sqrt((dx * dx) + (dy * dy)) > radius) {
            /* a touch outside the pie clears the selection */
            selectedIndex = -1;
        } else {
            // atan2 in screen coordinates gives -180 to 180 degrees, measured clockwise from 3
            // o'clock.
            float angle = (float) ((Math.atan2(dy, dx) / (2.0f * Math.PI)) * 360.0f);

            // Shifts the zero to 12 o'clock to match onDraw: a touch straight above the center
            // gives -90, and (-90 + 720 + 90) % 360 = 0.
            angle = (((angle + 720.0f) - (0 + (-90.0f))) % 360.0f);
            // Expresses the angle as a percentage of the circle, so it can be compared with
            // cumulative slice shares.
            angle = (100.0f * angle) / 360.0f;

            float slice = 0.0f;

            for (int i = 0; i < sliceCount; ++i) {
                slice += 100.0f * slices.get(i).getTotal() / total;
                // Selects the first slice whose running share exceeds the touch share; if none
                // does, the previous selection is kept.
                if (slice > angle) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        if (listener != null) {
            PieSlice slice = (selectedIndex == -1) ? null : slices.get(selectedIndex);
            // The listener must be a SliceSelectionListener; any other SelectionListener makes
            // this cast throw.
            SliceSelectionListener selectedListener = (SliceSelectionListener) listener;
            SliceNDiceFragment fragment = selectedListener.task.fragment;
            PieSlice previousSlice = fragment.selectedSlice;
            // touching the already selected slice again opens its purchases
            if (previousSlice == slice && previousSlice != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_search", false);
                bundle.putBoolean("slice_n_dice_purchases", true);
                bundle.putString("key_category", fragment.selectedSlice.getCategory());
                bundle.putSerializable("key_start_date", LocalDate.parse(StringUtils.formatDateyyyyMMdd(fragment.fromDate)));
                bundle.putSerializable("key_end_date", LocalDate.parse(StringUtils.formatDateyyyyMMdd(fragment.toDate)));
                bundle.putInt("number_of_items", fragment.selectedSlice.getNumberOfItems());
                bundle.putInt("total_price", fragment.selectedSlice.getTotal());
                FragmentActivity activity = fragment.getActivity();
                Intent intent = new Intent(activity, PurchasesActivity.class);
                intent.putExtras(bundle);
                fragment.startActivity(intent);
            }
            // Stored so the next touch can detect a repeat; null when the selection was cleared.
            selectedListener.task.fragment.selectedSlice = slice;
            // Passes -1 when nothing is selected.
            SliceNDiceFragment.highlightLegend(((SliceSelectionListener) listener).task.fragment, selectedIndex);
        }

        // Requests a redraw so the enlarged slice and the center text follow the new selection.
        invalidate();

        return super.onTouchEvent(event);
    }

    public void setAdapter(ArrayList<PieSlice> slices) {
        // Keeps the list reference and caches its size; when the list changes, call this again to
        // refresh `sliceCount`.
        this.slices = slices;
        sliceCount = slices.size();
    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    public void setOnSelectedListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Declares no methods; onTouchEvent only works with implementations that are
     * SliceSelectionListener.
     */
    public interface SelectionListener {
    }
}
