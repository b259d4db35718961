/*
 * Lists locations inside a station, each row showing the location's icon, its name in the system
 * language and a VR button that is hidden when the location has no around value. The row, the VR
 * button and the 3D button all report taps to one RecyclerViewClickListener with the tapped view
 * and the position. Every bind sets all three shown values, so nothing carries over when a row is
 * reused.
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
import com.brivevo.station.model.Language;
import com.brivevo.station.model.Location;

import java.util.ArrayList;

public class InLocationAdapter extends RecyclerView.Adapter<InLocationAdapter.ViewHolder> {

    private RecyclerViewClickListener itemListener;
    private ArrayList<Location> listLocation;

    public InLocationAdapter( RecyclerViewClickListener itemListener, ArrayList<Location> listLocation) {
        this.itemListener = itemListener;
        this.listLocation = listLocation;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_in_location, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Location location = listLocation.get(position);
        Language language = location.getLanguage();

        holder.icon.setImageResource(location.getIcon());
        holder.name.setText(language.getSystemLanguage(holder.name.getContext()));
        // A null or empty around value hides the button, and GONE also frees its space in the row.
        holder.vr.setVisibility((location.getAround() == null || location.getAround().equals(""))? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return listLocation.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public ImageView vr;
        public ImageView threeD;
        public TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgIcon);
            name = itemView.findViewById(R.id.txtName);
            vr = itemView.findViewById(R.id.btnVR);
            threeD = itemView.findViewById(R.id.btn3D);

            itemView.setOnClickListener(this);
            vr.setOnClickListener(this);
            threeD.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the tapped view itself so the listener can tell the VR button, the 3D button
            // and the row apart by id.
            itemListener.onClick(view, getPosition());
        }
    }
}
