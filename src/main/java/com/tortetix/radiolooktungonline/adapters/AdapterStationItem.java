/*
 * Shows a list of Station objects as cells inflated from item_list, each with the station name and
 * an image loaded by Glide, and passes a tap on a cell to an optional listener along with the
 * cell's adapter position. Stations reach the adapter through setData, which copies them into a
 * list the adapter owns. Each view holder reads the adapter's listener at click time, so the
 * listener can be set before or after holders are created.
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

import java.util.ArrayList;
import java.util.List;

public class AdapterStationItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter: setData copies items in rather than keeping the caller's list, so
     * later changes to the caller's list are not seen here.
     */
    private ArrayList<Station> data;
    OnItemClickListener mItemClickListener;

    public AdapterStationItem(Context context) {
        data = new ArrayList<>();
        this.context = context;
    }

    /**
     * Appends rather than replaces, so two calls with the same three stations give six cells, and
     * it sends no change notification; RadioFragment calls it before setAdapter, so the first
     * layout already sees the items.
     */
    public void setData(List<Station> songList) {
        data.addAll(songList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
        return new TrackViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Station song = data.get(position);
        TrackViewHolder viewholder = (TrackViewHolder) holder;
        viewholder.tvTitle.setText(song.getName());
        // Disk caching is off, so images are not read back from Glide's disk cache; the
        // placeholder is shown while loading and also when loading fails.
        Glide.with(context)
                .load(song.getImage())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(viewholder.imgThumb);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgThumb;
        TextView tvTitle;

        public TrackViewHolder(View convertView) {
            super(convertView);
            tvTitle = convertView.findViewById(R.id.tvTitle);
            // A marquee-ellipsized TextView only scrolls while selected, so this lets long station
            // names scroll.
            tvTitle.setSelected(true);
            imgThumb = convertView.findViewById(R.id.imgThumb);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed or laid out; it is passed on unchanged.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public Context getContext() {
        return context;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


}
