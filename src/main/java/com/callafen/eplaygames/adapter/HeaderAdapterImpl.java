/*
 * Base list adapter whose first row holds a ViewPager of banners supplied by MainPagerAdapter. The
 * pager has left and right arrows and advances every 3000 ms. Its frame is resized to each
 * banner's aspect ratio. Ratios arrive as local broadcasts on broadcastId carrying "ratio" and
 * "page" extras. The receiver caches them per page and resizes at once when that page is showing,
 * and onPageSelected applies the cached value when the user pages. Rows other than the header are
 * delegated to getItemHolder and onBind, with the header's slot already subtracted from the
 * position. The constructor registers the receiver, which is removed together with the timer in
 * onDetachedFromRecyclerView.
 */
package com.callafen.eplaygames.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.callafen.eplaygames.R;
import com.callafen.eplaygames.model.Banner;
import com.callafen.eplaygames.util.RatioFrameLayout;

import java.util.List;

public class HeaderAdapterImpl extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * TYPE_HEADER is used only at position 0, and only when at least one banner exists (see
     * isPositionHeader).
     */
    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM = 1;
    /**
     * new Handler() binds to the looper of the thread running the constructor, so the auto-advance
     * runnable runs on that thread.
     */
    Handler handler;
    /**
     * pager and frameLayout are captured at header bind so the broadcast receiver, which has no
     * holder, can read the current page and resize the frame.
     */
    ViewPager pager;
    Runnable runnable;



    String broadcastId;
    RatioFrameLayout frameLayout;
    /**
     * Keys are page indexes, written by onPagerHeight and read in onPageSelected.
     */
    SparseArray<Float> ratios = new SparseArray<>();
    private Context context;
    private List<Banner> banners;
    private MainPagerAdapter pagerAdapter;




    /**
     * With a null context nothing is assigned and no receiver is registered. handler then stays
     * null.
     */
    public HeaderAdapterImpl(FragmentManager fm, Context context, List<Banner> banners, String broadcastId) {
        if (context == null) {
            return;
        }
        this.context = context;
        this.banners = banners;
        this.broadcastId = broadcastId;
        // broadcastId is passed into every banner page's arguments, the same action this adapter
        // listens on below.
        pagerAdapter = new MainPagerAdapter(fm, context, banners, broadcastId);
        handler = new Handler();
        LocalBroadcastManager.getInstance(context).registerReceiver(onPagerHeight, new IntentFilter(broadcastId));
    }

    /**
     * Called from onCreateViewHolder for TYPE_ITEM rows, so a subclass overrides this to supply
     * its own row holder. This base returns null.
     */
    public RecyclerView.ViewHolder getItemHolder(ViewGroup parent){
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return getItemHolder(parent);
        } else if (viewType == TYPE_HEADER) {
            return new VHHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_content_header, parent, false));
        }
        return null;
    }

    /**
     * Called from onBindViewHolder for non-header rows. Here position is already offset: with
     * banners present, adapter position 1 arrives as 0.
     */
    public void onBind(RecyclerView.ViewHolder holder, final int position){

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof VHHeader) {
            final VHHeader holder = (VHHeader) viewHolder;
            holder.viewPager.setAdapter(pagerAdapter);
            // These fields are overwritten on every header bind, so they always point at the most
            // recently bound header.
            frameLayout = holder.frameLayout;
            pager = holder.viewPager;
            holder.pagerLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.viewPager.setCurrentItem(holder.viewPager.getCurrentItem() - 1);
                }
            });
            holder.pagerRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.viewPager.setCurrentItem(holder.viewPager.getCurrentItem() + 1);
                }
            });
            holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The left arrow is hidden on the first page. The right arrow is hidden on the
                    // last page or when there are no pages: with 4 banners, page 3 hides the right
                    // arrow.
                    holder.pagerLeft.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    holder.pagerRight.setVisibility(pagerAdapter.getCount() == 0 || position == pagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
                    try {
                        // The ratio for a page may not have been broadcast yet, in which case the
                        // frame keeps its current size until the receiver gets it.
                        if (ratios.get(position) != null) {
                            frameLayout.resize(ratios.get(position));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Arrows are set here as well because onPageSelected fires only on a change, not for
            // the page showing at bind time.
            holder.pagerLeft.setVisibility(holder.viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
            holder.pagerRight.setVisibility(pagerAdapter.getCount() == 0 || holder.viewPager.getCurrentItem() == pagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
            // The runnable is created once per adapter, so rebinding the header does not start a
            // second loop. It keeps referencing the holder from the first bind.
            if (runnable == null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (holder.viewPager != null) {
                                // The pager wraps to the first page after the last: with 3 banners
                                // it shows 0, 1, 2, 0.
                                if (holder.viewPager.getCurrentItem() + 1 < pagerAdapter.getCount()) {
                                    holder.viewPager.setCurrentItem(holder.viewPager.getCurrentItem() + 1);
                                } else {
                                    holder.viewPager.setCurrentItem(0);
                                }
                            }
                            // Reschedules itself, so the loop runs until removeCallbacks is
                            // called in onDetachedFromRecyclerView.
                            handler.postDelayed(this, 3000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                handler.postDelayed(runnable, 3000);
            }
            // Any touch cancels the pending advance, and UP or CANCEL schedules it again with a
            // full 3000 ms delay, so the pager does not jump during a drag. Returning false leaves
            // the swipe to the ViewPager.
            holder.viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    handler.removeCallbacks(runnable);
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        handler.postDelayed(runnable, 3000);
                    }

                    return false;
                }
            });
        } else {
            // With banners, adapter position 1 becomes item 0. Without banners there is no header,
            // and the position passes through unchanged.
            onBind(viewHolder,position -  (getBannerCount() > 0 ? 1 : 0));
        }
    }

    BroadcastReceiver onPagerHeight = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // -1 is the default for a missing extra, so an intent lacking either extra is
                // ignored. A ratio actually equal to -1 is dropped too.
                float ratio = intent.getFloatExtra("ratio", -1);
                int page = intent.getIntExtra("page", -1);
                if (ratio == -1 || page == -1) {
                    return;
                }
                // The ratio is cached before resizing, so a later onPageSelected can apply it even
                // if the resize below cannot run yet.
                ratios.put(page, ratio);
                try {
                    // Before the header has been bound, pager and frameLayout are null. The
                    // exception is caught here, and the ratio stays cached.
                    if (page == pager.getCurrentItem()) {
                        frameLayout.resize(ratio);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called when the list drops this adapter: the receiver and the auto-advance loop end with it.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(onPagerHeight);
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    protected boolean isPositionHeader(int position) {
        // The header row exists only when the banner list is non-null and non-empty.
        return banners != null && banners.size() != 0 && position == 0;
    }

    int getBannerCount() {
        if (banners == null) {
            return 0;
        }
        return banners.size();
    }

    /**
     * The holder exposes the pager, both arrow views and the resizable frame, all looked up from
     * the adapter_content_header layout.
     */
    public class VHHeader extends RecyclerView.ViewHolder {
        public ViewPager viewPager;
        public View pagerLeft;
        public RatioFrameLayout frameLayout;
        public View pagerRight;

        public VHHeader(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.pager);
            pagerLeft = itemView.findViewById(R.id.pagerLeft);
            frameLayout = (RatioFrameLayout) itemView.findViewById(R.id.frameLayout);
            pagerRight = itemView.findViewById(R.id.pagerRight);
        }
    }

    /**
     * The listener is given an index into the data list, not an adapter position. GameAdapter and
     * MainAdapter both remove their extra rows before calling it.
     */
    public interface ItemClickListener{
        void onClick(int position);
    }
}
