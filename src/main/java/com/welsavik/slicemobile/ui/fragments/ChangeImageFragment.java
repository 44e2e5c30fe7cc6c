/*
 * Lets the user search for images for a CachedImage and shows the results in a grid. The
 * CachedImage arrives in the arguments under key_data, is read in a_, and supplies the search
 * source, category and starting search text. SyncManager.searchImages runs the search, and
 * SEARCHIMAGE state changes reach onStateChanged, which hands them to a SearchResultRunnable on
 * the UI thread. The fragment registers with SliceApplication.lifecycleTracker in a_ and
 * unregisters in f.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.SyncManager;
import com.welsavik.slicemobile.core.dao.CachedImage;
import com.welsavik.slicemobile.core.dao.ResultSearch;
import com.welsavik.slicemobile.ui.adapters.ResultAdapter;
import com.welsavik.slicemobile.utils.DayCounter;
import com.welsavik.slicemobile.utils.RequestState;
import com.welsavik.slicemobile.utils.RequestState.ActionState;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;

import java.util.ArrayList;

public class ChangeImageFragment extends Fragment  implements StateListener {
    CachedImage searchParams=null;
    private ResultAdapter adapter;
    private EditText searchInput=null;
    private View rootView;
    GridView resultsGrid=null;
    /**
     * Backing list given to ResultAdapter in a; cleared in a_ before a fresh search.
     */
    ArrayList<ResultSearch.Result> results= new ArrayList<>();
    private ImageView searchButton=null;
    private ProgressBar progressBar=null;
    /**
     * Page passed to SyncManager.searchImages; reset to 0 in a_ before a new search.
     */
    int page=0;
    boolean shipmentOnly =false;
    int pendingIndex=-1;
            Button useImageButton;

    public ChangeImageFragment() {
        super();
    }

    /**
     * Stores searchParams under key_data, the key a_ reads back.
     */
    public static ChangeImageFragment newInstance(CachedImage searchParams) {
        ChangeImageFragment fragment = new ChangeImageFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("key_data", searchParams);
        fragment.e(arguments);
        return fragment;
    }


    private void search(int page) {
        // No search runs when searchParams is null or its title is the literal string "null"; the
        // progress bar then stays as it was.
        if (searchParams!=null && !"null".equals(searchParams.getTitle())) {
            showProgress(true);
            SyncManager.searchImages(searchParams.getSearchSource(), searchParams.getSearchCategory(),shipmentOnly,page, searchInput.getText().toString());

        }
    }
    /**
     * The search button and progress bar swap visibility, so only one of them shows at a time.
     */
    private void showProgress(boolean show) {
        if (show) {
            this.searchButton.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.searchButton.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
        }

    }

    private void refreshGrid()
    {
        ((ResultAdapter) this.resultsGrid.getAdapter()).notifyDataSetChanged();
    }
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.change_image_fragment, container, false);
        searchInput=(EditText)rootView.findViewById(R.id.txtSearch);

        this.useImageButton=(Button)rootView.findViewById(R.id.btnUseImage);
        this.useImageButton.setEnabled(false);

        this.useImageButton.setOnClickListener(new UseImageClickListener(this));

        this.adapter = new ResultAdapter(this.j(),results);
        this.resultsGrid = (GridView)this.rootView.findViewById(R.id.gridview);
        this.resultsGrid.setAdapter(adapter);
        this.resultsGrid.setOnItemClickListener(new ResultClickListener(this));
        // The adapter also serves as the grid's scroll listener.
        this.resultsGrid.setOnScrollListener(adapter);

        searchButton = (ImageView) rootView.findViewById(R.id.btnSearch);

        searchButton.setOnClickListener(new SearchClickListener(this));

        progressBar = (ProgressBar) rootView.findViewById(R.id.pbWorking);

        // Search results held in SliceApplication.dataStore are cleared every time the view is
        // built.
        SliceApplication.dataStore.getSearchResults().clear();
        return rootView;
    }


    @Override

    public final void onStateChanged(
            RequestState.ActionType type,
            RequestState.ActionState status,
            Bundle payload) {
        // Other request types are ignored; the status and payload move to the UI thread inside a
        // SearchResultRunnable.
        if (type == RequestType.SEARCHIMAGE)
        {
        	 this.j().runOnUiThread(new SearchResultRunnable(this, status,payload));
        }
    }

    @Override

    public final void a_() {
        super.a_();
        SliceApplication.lifecycleTracker.addListener(this);
        ActionState searchStatus = SliceApplication.lifecycleTracker.getState(RequestType.SEARCHIMAGE);
        // Hidden first, so the search button shows unless search turns the bar back on.
        showProgress(false);
        Bundle arguments=i();
        if (arguments!=null) {
            searchParams=(CachedImage) arguments.getSerializable("key_data");
            // The title goes through DayCounter.toDisplayText, and a null or "null" result leaves
            // the search box empty.
            String title=DayCounter.toDisplayText(searchParams.getTitle());
            if (title!=null && !"null".equals(title)){
                searchInput.setText(title);
            }else{
                searchInput.setText("");
            }

        }
        // A search already in progress is not restarted, only shown as busy; otherwise results and
        // page are reset and page 0 is requested with the current search text.
        if (ActionState.STATE_INPROGRESS !=searchStatus)
        {
            results.clear();
            page=0;
            search(page);
        }
        else if (ActionState.STATE_INPROGRESS ==searchStatus)
            showProgress(true);
    }


    @Override

    public final void f() {
        super.f();

        SliceApplication.lifecycleTracker.removeListener(this);

    }

}
