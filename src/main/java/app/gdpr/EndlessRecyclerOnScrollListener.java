/*
 * Scroll listener that asks its subclass for the next page of items when the user scrolls near the
 * end of a RecyclerView list. On each onScrolled call it finds the last visible adapter position
 * from the layout manager. It then compares the current item count with the count recorded when
 * the last page arrived. The loading flag lets onLoadMore fire only once per growth of the list.
 * reset() sets the page counter and recorded count back to zero so paging starts over.
 */
package app.gdpr;

import timber.log.Timber;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerOnScrollListener
    extends RecyclerView.OnScrollListener
{
    /**
     * Item count recorded when the last page arrived; a later count above it means a requested
     * page has loaded.
     */
    public int previousTotalItemCount = 0;
    public int currentPage = 0;
    /**
     * True while a requested page has not yet shown up; it starts true so the first items to
     * appear count as a finished load.
     */
    public boolean loading = true;
    /**
     * Number of positions from the end at which a load is triggered; the constructor always
     * overwrites this default.
     */
    public int visibleThreshold = 5;
    public RecyclerView.LayoutManager layoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager,
            int visibleThreshold)
    {
        this.layoutManager = linearLayoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    /**
     * Returns to the starting state; loading is true, so the next item count above zero counts as
     * the first page arriving.
     */
    public void reset()
    {
        Timber.tag("EndlessRecyclerViewSL").v("reset");
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = true;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof StaggeredGridLayoutManager)
        {
            // Passing null makes the manager allocate the array; it holds one last-visible
            // position per span, and the loop below keeps the largest.
            int[] lastVisibleItemPositions =
                ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(
                    null);

            // get maximum element within the list

            for (int i = 0; i < lastVisibleItemPositions.length; i++)
            {
                // The first span seeds the maximum instead of the initial 0, so every span value
                // is compared against a real position.
                if (i == 0)
                {
                    lastVisibleItemPosition = lastVisibleItemPositions[i];
                }
                else if (lastVisibleItemPositions[i] > lastVisibleItemPosition)
                {
                    lastVisibleItemPosition = lastVisibleItemPositions[i];
                }
            }
        }
        else if (layoutManager instanceof LinearLayoutManager)
        {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                .findLastVisibleItemPosition();
        }
        else if (layoutManager instanceof GridLayoutManager)
        {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager)
                .findLastVisibleItemPosition();
        }

        Timber.tag("EndlessRecyclerViewSL").v(
            "test 1: totalItemCount " + totalItemCount + ", previousTotalItemCount "
                + previousTotalItemCount + ", " + loading);

        // The list shrank, for example it was cleared: page numbering restarts from the new count,
        // and an empty list re-arms loading so the next items count as a finished load.
        if (totalItemCount < previousTotalItemCount)
        {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;

            if (totalItemCount == 0)
            {
                loading = true;
            }
        }

        Timber.tag("EndlessRecyclerViewSL").v(
            "test 2: totalItemCount " + totalItemCount + ", previousTotalItemCount "
                + previousTotalItemCount + ", loading " + loading);

        // Items arrived since the last request: record the new count and allow another request.
        if (loading && totalItemCount > previousTotalItemCount)
        {
            Timber.tag("EndlessRecyclerViewSL").v("set loading to false ");
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        Timber.tag("EndlessRecyclerViewSL").v("!loading " + (!loading));

        Timber.tag("EndlessRecyclerViewSL").v(
            "(lastVisibleItemPosition + visibleThreshold) > totalItemCount) "
                + (lastVisibleItemPosition + visibleThreshold));
        Timber.tag("EndlessRecyclerViewSL").v(
            "(lastVisibleItemPosition + visibleThreshold) > totalItemCount) " + totalItemCount);

        // With visibleThreshold 5 and 20 items, last position 15 gives 15 + 5 = 20, which is not
        // above 20, so nothing happens; position 16 gives 21 > 20, so page 1 is requested and
        // loading stays true until the count rises past 20.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount)
        {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    /**
     * current_page counts from 1 after a reset; totalItemCount is the item count at the moment of
     * the request.
     */
    public abstract void onLoadMore(int current_page, int totalItemCount);
}
