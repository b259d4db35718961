/*
 * Shows points of interest as map images with captions, reading each image's bytes from the app's
 * assets and handing them to Glide. The caption is set only after the image has been read. A tap
 * on either the row or the image goes to the RecyclerViewClickListener along with the row's
 * position.
 */
package com.brivevo.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivevo.station.R;
import com.brivevo.station.listener.RecyclerViewClickListener;
import com.brivevo.station.model.POI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StationMapAdapter extends RecyclerView.Adapter<StationMapAdapter.ViewHolder> {

    private Context context;
    private RecyclerViewClickListener itemListener;
    private ArrayList<POI> listMap;

    public StationMapAdapter(Context context, RecyclerViewClickListener itemListener, ArrayList<POI> listMap) {
        this.context = context;
        this.itemListener = itemListener;
        this.listMap = listMap;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station_map, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StationMapAdapter.ViewHolder holder, int position) {
        POI poi = listMap.get(position);
        try {
            // The asset name is the POI's image name plus ".jpg", so "map1" opens "map1.jpg"; the
            // buffer is sized by available() and filled with one read.
            InputStream is = context.getAssets().open(poi.getImgName() + ".jpg");
            int streamSize = is.available();
            byte[] buffer = new byte[streamSize];
            is.read(buffer);
            is.close();
            // Glide decodes the byte array with a 500 by 500 pixel target size before placing it
            // in the ImageView.
            Glide.with(context).load(buffer).override(500, 500).into(holder.stationMap);
            holder.textMap.setText(poi.getLanguage().getSystemLanguage(context));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled(ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
    }

    @Override
    public int getItemCount() {
        return listMap.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView stationMap;
        public TextView textMap;

        public ViewHolder(View view) {
            super(view);
            stationMap = view.findViewById(R.id.stationMap);
            textMap = view.findViewById(R.id.textMap);

            // The row and the image report the same position, so the listener can tell them apart
            // only by the view it is passed.
            view.setOnClickListener(this);
            stationMap.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            itemListener.onClick(view, getPosition());
        }
    }
}
