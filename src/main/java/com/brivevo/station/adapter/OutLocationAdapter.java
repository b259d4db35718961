/*
 * Lists places outside the station, each row showing an icon, the name in the system language, the
 * exit text and a VR button that is hidden when the place has no around value. The row, the VR
 * button and the link button all send taps to one RecyclerViewClickListener with the tapped view
 * and the position. All four shown values are set on each bind, so a reused row carries nothing
 * over.
 */
package com.brivevo.station.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.listener.RecyclerViewClickListener;
import com.brivevo.station.model.Ground;
import com.brivevo.station.model.Language;

import java.util.ArrayList;

public class OutLocationAdapter extends RecyclerView.Adapter<OutLocationAdapter.ViewHolder> {

    private RecyclerViewClickListener itemListener;
    private ArrayList<Ground> listGround;

    public OutLocationAdapter(RecyclerViewClickListener itemListener, ArrayList<Ground> listGround) {
        this.itemListener = itemListener;
        this.listGround = listGround;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_out_station, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Ground ground = listGround.get(position);
        Language language = ground.getLanguage();

        holder.icon.setImageResource(ground.getIcon());
        holder.name.setText(language.getSystemLanguage(holder.name.getContext()));
        holder.exit.setText(ground.getExit());
        // A null or empty around value hides the VR button, and GONE also gives up its space in
        // the row.
        holder.vr.setVisibility((ground.getAround() == null || ground.getAround().equals(""))? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return listGround.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public ImageView vr;
        public ImageView link;
        public TextView name;
        public TextView exit;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgIcon);
            name = itemView.findViewById(R.id.txtName);
            exit = itemView.findViewById(R.id.txtExit);
            vr = itemView.findViewById(R.id.btnVR);
            link = itemView.findViewById(R.id.btnLink);

            itemView.setOnClickListener(this);
            vr.setOnClickListener(this);
            link.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the tapped view itself, so the listener tells row, VR and link taps apart by
            // the view's id.
            itemListener.onClick(view, getPosition());
        }
    }
}
