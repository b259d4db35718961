/*
 * Lists stations to choose for download, each row with a checkbox, the name in the system
 * language, a size in MB and line icons. A parallel list of booleans, indexed by position and
 * seeded from each station's download flag, holds the checked state: binds read it, taps write it,
 * and selectAllList and initAllList overwrite it. An already downloaded station is bound checked
 * and disabled whatever the list holds. After each tap the listener receives the checkbox, the
 * tapped view and the position.
 */
package com.brivevo.station.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.listener.DownloadClickListener;
import com.brivevo.station.model.Language;
import com.brivevo.station.model.Station;

import java.util.ArrayList;

public class BuildStationAdapter extends RecyclerView.Adapter<BuildStationAdapter.ViewHolder> {

    private DownloadClickListener downloadClickListener;
    private ArrayList<Station> listStation;
    /**
     * Checked state per position, in the same order and length as listStation at construction.
     */
    private ArrayList<Boolean> listCheckStation;
    /**
     * Size taken at construction; the two select methods cover only this many entries.
     */
    private int stationCount;
    private Context context;

    public BuildStationAdapter(Context context, ArrayList<Station> listStation, DownloadClickListener downloadClickListener) {
        this.context = context;
        this.listStation = listStation;
        this.downloadClickListener = downloadClickListener;
        stationCount = listStation.size();

        listCheckStation = new ArrayList<Boolean> ();

        for(Station station : listStation){
            listCheckStation.add(station.isDownload());
        }
    }

    /**
     * Marks every entry checked without notifying the adapter, so visible checkboxes change only
     * when the caller has the rows rebound.
     */
    public void selectAllList(){
        for(int i = 0 ; i < this.stationCount ; i++){
            listCheckStation.set(i, true);
        }
    }

    /**
     * Clears every entry, downloaded stations included; binding puts a downloaded station's entry
     * back to true.
     */
    public void initAllList(){
        for(int i = 0 ; i < this.stationCount ; i++){
            listCheckStation.set(i, false);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_build_station, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Station station = listStation.get(position);
        boolean isDownload = station.isDownload();

        // Downloaded: locked on and written back to the list. Not downloaded: checked only if the
        // list says so, and always left enabled.
        if(isDownload) {
            holder.downCheck.setChecked(true);
            holder.downCheck.setEnabled(false);
            listCheckStation.set(position, true);
        }
        else if(!isDownload && listCheckStation.get(position)){
            holder.downCheck.setChecked(true);
            holder.downCheck.setEnabled(true);
        }
        else{
            holder.downCheck.setChecked(false);
            holder.downCheck.setEnabled(true);
        }

        Language language = station.getLanguage();
        String name = language.getSystemLanguage(holder.name.getContext());
        ArrayList<String> listLine = station.getLine();
        String data = String.valueOf(station.getData());

        holder.name.setText(name);
        // Shows the size after the name, e.g. " (12MB)" when getData is 12.
        holder.data.setText(" (" + data + "MB)");

        if(listLine != null) {
            for (String line : listLine) {
                int resource =  station.getLineImage(line);
                int color = station.getLineColor(line);

                // The row icon takes the line's color only for a station on exactly one line;
                // getLineColor supplies a color resource id.
                if(listLine.size() == 1){
                    holder.icon.setColorFilter(ContextCompat.getColor(context, color));
                }
                // A line with no image resource (0) adds no icon, though a single line has already
                // tinted the row icon.
                if(resource == 0){
                    continue;
                }
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, holder.line.getResources().getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, holder.line.getResources().getDisplayMetrics());

                ImageView iconImage = new ImageView(holder.line.getContext());
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width, height);
                iconImage.setLayoutParams(layoutParam);
                iconImage.setPadding(10,0,10,0);
                iconImage.setImageResource(resource);
                holder.line.addView(iconImage);
            }
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.line.removeAllViews();
        // Binding only appends icons and only tints single-line stations, so this clears the icons
        // and restores the default tint before the holder is reused.
        holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.colorSecond));
    }

    @Override
    public int getItemCount() {
        return listStation.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView name;
        public TextView data;
        public CheckBox downCheck;
        public LinearLayout line;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgIcon);
            name = itemView.findViewById(R.id.txtName);
            data = itemView.findViewById(R.id.txtData);
            downCheck = itemView.findViewById(R.id.downCheck);
            line = itemView.findViewById(R.id.layoutLine);

            downCheck.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A CheckBox toggles itself before its click listener runs, so this toggle undoes
            // that; the next toggle then makes one change for both checkbox taps and row taps.
            if(view.getId() == R.id.downCheck)
                downCheck.setChecked(!downCheck.isChecked());
            // A disabled (downloaded) box is not toggled, so a row tap leaves it checked and
            // stores true again.
            if(downCheck.isEnabled())
                downCheck.setChecked(!downCheck.isChecked());

            // The stored state is updated before the listener is told, so the listener sees the
            // new selection.
            listCheckStation.set(getPosition(), downCheck.isChecked());
            downloadClickListener.onClick(downCheck, view, getPosition());
        }
    }
}
