/*
 * Shows a grid headed by one summary row, followed by one row per game. The header shows the given
 * title, the number of games and an icon. Each game row loads its thumbnail through the shared
 * ImageLoader, shrinks while pressed and reports taps to the listener. Adapter position 0 is
 * always the header, and position n maps to games index n - 1, so every lookup and every click
 * index subtracts one.
 */
package com.callafen.eplaygames.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.callafen.eplaygames.R;
import com.callafen.eplaygames.model.Game;

import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<Game> games;
    ImageLoader imageLoader = ImageLoader.getInstance();
    HeaderAdapterImpl.ItemClickListener itemClickListener;
    int icon;
    String title;

    /**
     * Only title, icon, context, games and the listener are kept, and fm is not stored. With a
     * null context every field stays unset and getItemCount reports 0, so no row is ever created
     * or bound.
     */
    public GameAdapter(String title, int icon, FragmentManager fm, Context context, List<Game> games, HeaderAdapterImpl.ItemClickListener itemClickListener) {
        if (context == null) {
            return;
        }
        this.context = context;
        this.games = games;
        this.icon = icon;
        this.title = title;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 selects the header layout in onCreateViewHolder, and every other position gets
        // type 1.
        if (position == 0) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == 2) {
            // Both layouts are wrapped in VHItem because onBindViewHolder reads textViewTitle and
            // imageViewIcon for header and game rows alike.
            vh = new VHItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_game_header, parent, false));
        } else if (viewType == 1) {
            vh = new VHItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_game, parent, false));
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final VHItem holder = (VHItem) viewHolder;
        if (position == 0) {
            // The count shown is getItemCount() - 1, which equals games.size(): 5 games give 6
            // rows, and the header reads 5.
            holder.textViewTitle.setText(context.getString(R.string.slots_number, title, getItemCount() - 1));
            holder.imageViewIcon.setImageResource(icon);
        } else {
            // Adapter position 3 reads games.get(2), because the header takes position 0.
            Game item = games.get(position - 1);
            if (item == null) {
                // INVISIBLE keeps the row's space in the layout, so a null entry leaves a blank
                // slot instead of shifting later rows.
                holder.content.setVisibility(View.INVISIBLE);
            } else {
                // Holders are recycled, so visibility must be reset here, or a holder last bound
                // to a null entry would stay hidden.
                holder.content.setVisibility(View.VISIBLE);
                if (item.getTitle() != null) {
                    holder.textViewTitle.setText(item.getTitle());
                    holder.textViewTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewTitle.setVisibility(View.GONE);
                }
                imageLoader.displayImage(item.getThumb(), holder.imageViewIcon);
                holder.content.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // DOWN and MOVE shrink the row to 90% and UP or CANCEL restore it.
                        // Returning false leaves the event unconsumed, so the click listener below
                        // still fires.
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
                            // The listener gets the games index, not the adapter position: tapping
                            // adapter row 1 sends 0.
                            itemClickListener.onClick(position - 1);
                        }
                    }
                });
            }
        }
    }


    @Override
    public int getItemCount() {
        // The context check matches the constructor, which leaves games unset when context is
        // null.
        if (games == null || context == null) {
            return 0;
        }
        return games.size() + 1;
    }

    /**
     * One holder type serves both the header and game rows. content is the whole row view, so
     * touch, click and visibility apply to the entire row.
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
