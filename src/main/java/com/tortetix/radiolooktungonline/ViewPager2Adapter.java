/*
 * RecyclerView adapter over the shared station list in Constants.arrayList_play: each page loads
 * the station image with Glide and shows a play icon over a dark overlay unless it is the item at
 * Constants.playPos. Tapping play records the index in Constants.playPos, sends ACTION_FIRST_PLAY
 * to PlayerService and calls the host's ItemPlayListener.
 */
package com.tortetix.radiolooktungonline;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortetix.radiolooktungonline.pojo.Station;
import com.tortetix.radiolooktungonline.services.PlayerService;
import com.tortetix.radiolooktungonline.utils.Constants;

import java.util.ArrayList;

class ViewPager2Adapter extends RecyclerView.Adapter<ViewPager2Adapter.ViewHolder> {
    /**
     * Holds the list object that Constants.arrayList_play referred to when the adapter was
     * created; getItemCount counts this list while binding reads the static field, so the two
     * agree only while that field is not reassigned.
     */
    private ArrayList<Station> stations = Constants.arrayList_play;
    private Context ctx;
    private ItemPlayListener listener;

    public ViewPager2Adapter(Context ctx, ItemPlayListener listener) {
        this.ctx = ctx;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(ctx).inflate(R.layout.viewpager_item, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Captured by the click lambda below, so a tap uses the position this holder had when it
        // was bound.
        final  int pos =  viewHolder.getAdapterPosition();
        Glide.with(ctx)
                .load(Constants.arrayList_play.get(pos).getImage())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(viewHolder.images);

        // Holders are recycled, so each bind sets both views: the playing item hides the play icon
        // and overlay, and every other item shows them.
        if (Constants.playPos == pos) viewHolder.imageView_play.setVisibility(View.GONE);
        if (Constants.playPos == pos) viewHolder.black_view.setVisibility(View.GONE);
        else {viewHolder.imageView_play.setVisibility(View.VISIBLE);viewHolder.black_view.setVisibility(View.VISIBLE);}

        viewHolder.imageView_play.setOnClickListener(view -> {
            // Only this holder's play icon is hidden right away; the overlay and the other pages
            // update when they are next bound with the new playPos.
            Constants.playPos = pos;
            Intent intent = new Intent(ctx, PlayerService.class);
            intent.setAction(PlayerService.ACTION_FIRST_PLAY);
            ctx.startService(intent);
            viewHolder.imageView_play.setVisibility(View.GONE);
            listener.onItemPlaySelected();
        });
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public interface ItemPlayListener {
        void onItemPlaySelected();
    }
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView images,imageView_play;
        FrameLayout black_view;
        public ViewHolder(View view) {
            super(view);
            images = view.findViewById(R.id.image);
            imageView_play = view.findViewById(R.id.imageView_vp_play);
            black_view = view.findViewById(R.id.black_view);
        }
    }
}
