/*
 * Shows a list of Station objects as rows inflated from item_list_vertical, each with the station
 * name and an image loaded by Glide. It keeps the list reference it is given instead of copying
 * it, so the row count and contents follow that list; RadioMoreFragment passes its static
 * stationList. A tap on a row goes to mItemClickListener with the row's adapter position when that
 * field is non-null.
 */
package com.tortetix.radiolooktungonline.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortetix.radiolooktungonline.R;
import com.tortetix.radiolooktungonline.pojo.Station;

import java.util.List;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {

    /**
     * Held by reference: adding to or clearing the caller's list changes what getItemCount and
     * onBindViewHolder return, though the RecyclerView only redraws after it is notified.
     */
    private List<Station> stations;
    OnItemClickListener mItemClickListener;
    private Context context;
    public StationAdapter(List<Station> stations, Context context) {
        this.stations = stations;
        this.context = context;
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the parent's context, while image loading uses the context passed to the
        // constructor.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_vertical, parent, false);
        return new StationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StationViewHolder holder, int position) {
        Station song = stations.get(position);
        holder.tvTitle.setText(song.getName());
        // Disk caching is off, so images are not read back from Glide's disk cache; the
        // placeholder covers both loading and failure.
        Glide.with(context)
                .load(song.getImage())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.imgThumb);
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTitle;
        ImageView imgThumb;

        public StationViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTitle.setSelected(true);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position may be RecyclerView.NO_POSITION (-1) during removal or layout and is
            // forwarded as is.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
