/*
 * Lists categories as rows followed by one trailing footer row. Each category row shows its name
 * and icon, falling back to ic_none when the icon is 0. The row shrinks while pressed and reports
 * its index to the listener. The footer uses the same press effect and opens a fixed web address
 * with ACTION_VIEW. Because the footer is last, adapter positions equal menu indexes with no
 * offset.
 */
package com.callafen.eplaygames.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.eplaygames.R;
import com.callafen.eplaygames.model.Banner;
import com.callafen.eplaygames.model.Category;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<Category> menu;
    HeaderAdapterImpl.ItemClickListener itemClickListener;
    /**
     * Only context, menu and itemClickListener are kept; fm, banners and broadcastId are ignored. A null
     * context gives 0 rows.
     */
    public MainAdapter(FragmentManager fm, Context context, List<Banner> banners, List<Category> menu, HeaderAdapterImpl.ItemClickListener itemClickListener,String broadcastId) {
        if (context == null) {
            return;
        }
        this.context = context;
        this.menu = menu;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer: 4 categories give 5 rows, and position 4 gets type 2.
        if (position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == 2) {
            // The footer layout is also wrapped in VHItem, but the footer bind only uses content.
            vh = new VHItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_start_footer, parent, false));
        } else if (viewType == 1) {
            vh = new VHItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_start, parent, false));
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // This is the same test as getItemViewType, so the holder here is always the footer
        // layout.
        if (position == getItemCount() - 1) {
            final VHItem holder = (VHItem) viewHolder;
            holder.content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        view.animate().scaleX(1).scaleY(1).setDuration(100).start();
                    } else {
                        view.animate().scaleY(0.9f).scaleX(0.9f).setDuration(100).start();
                    }
                    return false;
                }
            });
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Failures such as no activity handling the intent are caught and printed,
                        // so a tap cannot crash the list.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example"));
                        context.startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // No offset is needed: the footer sits after the last category, so position indexes
            // menu directly.
            Category item = menu.get(position);
            VHItem holder = (VHItem) viewHolder;
            if (item == null) {
                // INVISIBLE keeps the slot's space, and the branch below resets visibility for
                // recycled holders.
                holder.content.setVisibility(View.INVISIBLE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                if (item.getName() != null) {
                    holder.textViewTitle.setText(item.getName());
                    holder.textViewTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewTitle.setVisibility(View.GONE);
                }
                // A resource id of 0 never names a resource, so 0 is treated as "no icon" and the
                // ic_none placeholder is shown.
                if (item.getIcon() == 0){
                    holder.imageViewIcon.setImageResource(R.drawable.ic_none);
                } else {
                    holder.imageViewIcon.setImageResource(item.getIcon());
                }
                holder.content.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            view.animate().scaleX(1).scaleY(1).setDuration(100).start();
                        } else {
                            view.animate().scaleY(0.9f).scaleX(0.9f).setDuration(100).start();
                        }
                        return false;
                    }
                });
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // The listener receives the menu index, which equals the adapter
                            // position here.
                            itemClickListener.onClick(position);
                        }
                    }
                });
            }
        }
    }


    @Override
    public int getItemCount() {
        if (menu == null || context == null) {
            return 0;
        }
        // The +1 is the footer, so an empty menu still shows one row. A null menu or null context
        // shows nothing, not even the footer.
        return menu.size() + 1;
    }

    /**
     * One holder type serves both category rows and the footer. content is the whole row view.
     */
    class VHItem extends RecyclerView.ViewHolder {
        public TextView textViewTitle;
        public ImageView imageViewIcon;
        public View content;

        public VHItem(View v) {
            super(v);
            textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
            imageViewIcon = (ImageView) v.findViewById(R.id.imageViewIcon);
            content = v;
        }
    }
}
