/*
 * Shows stations as rows, each with the station's name in the system language, one icon for each
 * of its lines that has an image, and a bookmark icon tinted when the station is bookmarked.
 * onBindViewHolder only adds line icons and tints, and onViewRecycled removes them again, so the
 * two must stay paired. Taps on the row and on the bookmark icon reach one SearchClickListener
 * through separate callbacks, along with the row's position.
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

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {

    private SearchClickListener searchClickListener;
    /**
     * Backing list, kept as passed in; its size is the item count.
     */
    private ArrayList<Station> listStation;
    private Context context;

    public BookmarkAdapter(Context context, ArrayList<Station> listStation, SearchClickListener itemListener) {
        this.context = context;
        this.listStation = listStation;
        this.searchClickListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads the station through the holder's current adapter position instead of the position
        // argument.
        Station station = listStation.get(holder.getAdapterPosition());
        Language language = station.getLanguage();
        String name = language.getSystemLanguage(holder.name.getContext());
        ArrayList<String> listLine = station.getLine();

        holder.name.setText(name);

        // A station without a line list shows only its name and bookmark tint.
        if(listLine != null) {
            for (String line : listLine) {
                int resource =  station.getLineImage(line);

                // A line with no image resource (0) adds no icon.
                if(resource == 0){
                    continue;
                }
                // Converts 36dp to pixels with the screen density, e.g. 108px at density 3.0; the
                // padding below is in raw pixels.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, holder.bookmark.getResources().getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, holder.bookmark.getResources().getDisplayMetrics());

                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width, height);
                ImageView iconImage = new ImageView(holder.line.getContext());
                iconImage.setLayoutParams(layoutParam);
                iconImage.setPadding(10,10,10,10);
                iconImage.setImageResource(resource);
                // Icons are only appended here; a reused row starts empty because onViewRecycled
                // removes them.
                holder.line.addView(iconImage);
            }
        }

        // Only bookmarked stations are tinted here; the others keep the default tint restored in
        // onViewRecycled.
        if(station.isBookmark()){
            holder.bookmark.setColorFilter(ContextCompat.getColor(context, R.color.colorThird));
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the line icons and restores the unbookmarked tint, so the next station bound to
        // this holder shows neither the old icons nor the old bookmark color.
        holder.line.removeAllViews();
        holder.bookmark.setColorFilter(ContextCompat.getColor(context, R.color.blue_grey_500));
    }

    @Override
    public int getItemCount() {
        return listStation.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView bookmark;
        public TextView name;
        public LinearLayout line;

        public ViewHolder(View itemView) {
            super(itemView);

            bookmark = itemView.findViewById(R.id.imgBookmark);
            name = itemView.findViewById(R.id.txtName);
            line = itemView.findViewById(R.id.layoutLine);

            bookmark.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap on the bookmark image goes to onBookmarkClick with that ImageView; any other
            // tap on the row goes to onClick.
            if(view.getId() != R.id.imgBookmark)
                searchClickListener.onClick(view, getPosition());
            else
                searchClickListener.onBookmarkClick((ImageView) view, getPosition());
        }
    }
}
