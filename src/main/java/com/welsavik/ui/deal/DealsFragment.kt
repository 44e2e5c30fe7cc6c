/*
 * Shows deals as a two-column product grid and a horizontal merchant strip, both fed by adapters
 * that the injected DealsPresenter owns. The presenter drives the screen through the BaseView
 * callbacks, where showLoading, showContent and showError each pick which child the view animator
 * displays. Injection in onCreate must happen before onCreateView reads the presenter's adapters,
 * and onResume hands the view to the presenter on every resume. Pull-to-refresh restarts a
 * database loader, and its spinner stops when content arrives or when a timeout runs out.
 */
package com.welsavik.ui.deal

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DimenRes
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.deals.DealsPresenter

import com.welsavik.R
import com.welsavik.common.ui.BaseView
import com.welsavik.databinding.FragmentDealsBinding
import com.welsavik.ui.common.base.BaseActivity
import com.welsavik.ui.common.base.BaseFragment

import javax.inject.Inject

import timber.log.Timber

class DealsFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, BaseView {

    companion object {
        private val TAG = "DealsFragment"
    }

    @Inject
    lateinit var mPresenter: DealsPresenter

    lateinit var mBinding: FragmentDealsBinding
    /**
     * Bound to the looper of the thread that constructs the fragment; it only carries the refresh
     * timeout posted in onRefresh.
     */
    private val handler = Handler()

    /**
     * Pads every item by half the given dimension on each side, so two neighbouring items end up
     * one full dimension apart: a 16px dimension gives 8px per side and 16px between cards.
     */
    class ItemOffsetDecoration(context: Context, @DimenRes itemOffsetId: Int) : RecyclerView.ItemDecoration() {
        private val offset = context.resources.getDimensionPixelSize(itemOffsetId) / 2
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Indexed assignment calls Rect.set(left, top, right, bottom), so all four sides get
            // the same offset.
            outRect[offset, offset, offset] = offset
        }

    }

    override fun onRefresh() {
        mBinding.swipeRefresh.isRefreshing = true
        // The presenter serves as the loader callbacks, and forceLoad starts loading at once; if
        // the presenter has no loader manager, the safe calls do nothing and only the timeout
        // below clears the spinner.
        mPresenter.loaderManager?.restartLoader(R.id.loader_deals_from_db, null, mPresenter)?.forceLoad()
        // Dropping earlier timeouts means repeated pulls keep only the latest window.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            // The delay is in milliseconds (10 seconds), and the update is skipped once the
            // fragment is no longer attached.
            if (isAdded) {
                mBinding.swipeRefresh.isRefreshing = false
            }
        }, 10000)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as BaseActivity).activityComponent.inject(this)
        // Kept across configuration changes, so the injected presenter and its adapters survive
        // activity recreation.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_deals, container, false)
        mBinding.swipeRefresh.setOnRefreshListener(this@DealsFragment)
        mBinding.swipeRefresh.setColorSchemeResources(
                R.color.slice_red,
                R.color.slice_blue,
                R.color.slice_orange,
                R.color.slice_dark_grey)
        // Pull-to-refresh stays off until showContent enables it, so a pull cannot start while the
        // first load runs.
        mBinding.swipeRefresh.isEnabled = false
        val content = mBinding.contentBinding
        // contentBinding is nullable, and when it is null neither list gets an adapter or layout
        // manager.
        if (content != null) {
            content.productList.adapter = mPresenter.productAdapter
            val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            content.productList.layoutManager = staggeredGridLayoutManager
            content.productList.addItemDecoration(
                    ItemOffsetDecoration(context!!, R.dimen.discover_grid_spacing))
            content.merchantList.adapter = mPresenter.merchantsAdapter
            content.merchantList.layoutManager = LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false)
        }
        return mBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(TAG).v("onResume")
        // A new empty Bundle is passed on every resume, so the presenter receives no saved state
        // from here.
        mPresenter.takeView(this@DealsFragment, Bundle())
    }

    override fun onStop() {
        super.onStop()
        // Clears a spinner left by a refresh; the pending timeout from onRefresh may still fire
        // later and set it false again.
        mBinding.swipeRefresh.isRefreshing = false
    }

    override fun showContent() {
        Timber.tag(TAG).v("showContent, product list size ${mPresenter.productAdapter!!.itemCount}")
        // An empty product adapter shows the no-content layout instead of the grid, while the
        // animator still switches to the included content.
        if (mPresenter.productAdapter!!.itemCount > 0) {
            mBinding.contentBinding!!.dealsFrame.visibility = View.VISIBLE
            mBinding.contentBinding!!.noContentLayout.visibility = View.GONE
        } else {
            mBinding.contentBinding!!.dealsFrame.visibility = View.GONE
            mBinding.contentBinding!!.noContentLayout.visibility = View.VISIBLE
        }
        mBinding.viewAnimator.displayedChildId = R.id.included
        mBinding.swipeRefresh.isRefreshing = false
        mBinding.swipeRefresh.isEnabled = true
    }

    override fun showError(throwable: Throwable) {
        // The swipe state is left as it was, so a spinner already showing is cleared only by the
        // onRefresh timeout or by onStop.
        mBinding.viewAnimator.displayedChildId = R.id.error
    }

    override fun showLoading() {
        Timber.tag(TAG).v("showLoading")
        mBinding.viewAnimator.displayedChildId = R.id.progress
        // Disabling swipe here stops a pull gesture from starting a second load over a running
        // one.
        mBinding.swipeRefresh.isEnabled = false
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
