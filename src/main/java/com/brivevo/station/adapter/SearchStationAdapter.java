/*
 * Binds station search results into rows, each showing the station's name from its Language, one
 * icon per line it serves, and a bookmark icon tinted by bookmark state. onBindViewHolder only
 * ever adds line icons and only tints bookmarked rows. onViewRecycled therefore has to clear the
 * icons and restore the default tint before a row is reused. Taps go through the ViewHolder to the
 * SearchClickListener, which gets bookmark taps and row taps on separate methods.
 */
package com.brivevo.station.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.listener.SearchClickListener;
import com.brivevo.station.model.Language;
import com.brivevo.station.model.Station;

import java.util.ArrayList;

public class SearchStationAdapter extends RecyclerView.Adapter<SearchStationAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Station> listStation;
    private SearchClickListener searchClickListener;

    public SearchStationAdapter(Context context, ArrayList<Station> listStation, SearchClickListener searchClickListener) {
        this.context = context;
        this.listStation = listStation;
        this.searchClickListener = searchClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_station, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchStationAdapter.ViewHolder holder, final int position) {
        Station station = listStation.get(holder.getAdapterPosition());
        Language language = station.getLanguage();
        String name = language.getSystemLanguage(holder.name.getContext());
        ArrayList<String> listLine = station.getLine();
        holder.name.setText(name);
        // A null line list leaves the row with no icons, and a line whose image resource id is 0
        // is skipped rather than shown as an empty slot.
        if (listLine != null) {
            for (String line : listLine) {
                int resId = station.getLineImage(line);
                if (resId == 0) {
                    continue;
                }
                // 36dp is converted to pixels for the screen density, so at density 2.0 each icon
                // is 72 by 72 px; the padding set below is in raw pixels, not dp.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                        holder.line.getResources().getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                        holder.line.getResources().getDisplayMetrics());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                ImageView iv = new ImageView(holder.line.getContext());
                iv.setLayoutParams(layoutParams);
                iv.setPadding(10, 0, 10, 0);
                iv.setImageResource(resId);
                holder.line.addView(iv);
            }
        }
        // Only bookmarked rows are tinted here; other rows rely on the default tint that
        // onViewRecycled restores.
        if (station.isBookmark()) {
            holder.bookmark.setColorFilter(ContextCompat.getColor(context, R.color.colorThird));
        }
    }

    @Override
    public void onViewRecycled(ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Removing the icons and resetting the tint undoes everything bind adds, so a reused row
        // shows neither the previous station's lines nor its bookmark colour.
        viewHolder.line.removeAllViews();
        viewHolder.bookmark.setColorFilter(ContextCompat.getColor(context, R.color.blue_grey_500));
    }

    @Override
    public int getItemCount() {
        return listStation.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView bookmark;
        public TextView name;
        public LinearLayout line;

        public ViewHolder(View view) {
            super(view);
            bookmark = view.findViewById(R.id.imgBookmark);
            name = view.findViewById(R.id.txtName);
            line = view.findViewById(R.id.layoutLine);

            bookmark.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both the icon and the whole row call this method, and the view id tells them apart;
            // the ImageView cast holds because only the bookmark icon is registered under that id.
            if (v.getId() != R.id.imgBookmark) {
                searchClickListener.onClick(v, getPosition());
            } else {
                searchClickListener.onBookmarkClick((ImageView) v, getPosition());
            }
        }
    }
}
