/*
 * Lists walking directions, one row per Navigation, with a label, a distance text and an icon
 * chosen by the step's direction code. The start and end rows show text supplied by the caller in
 * place of a distance. refreshList swaps in a new list with new start and end texts and redraws
 * every row. Until it is first called, the start and end texts are empty, so those rows show no
 * distance.
 */
package com.brivevo.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.model.Navigation;

import java.util.ArrayList;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {

    private ArrayList<Navigation> listNavigation;
    /**
     * Texts for the distance field of the start and end rows.
     */
    private String start, end;
    private Context context;

    public NavigationAdapter(Context context, ArrayList<Navigation> list){
        start = "";
        end = "";
        this.context = context;
        this.listNavigation = list;
    }

    /**
     * Replaces the list and both texts, then notifyDataSetChanged rebinds all rows, since the
     * adapter cannot tell which items changed.
     */
    public void refreshList(ArrayList<Navigation> list, String start, String end){
        this.listNavigation = list;
        this.start = start;
        this.end = end;
        this.notifyDataSetChanged();
    }

    @Override
    public NavigationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_navigation, parent, false);
        return new NavigationAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NavigationAdapter.ViewHolder holder, int position) {
        // A direction code outside 0 to 6 matches no case, so the row keeps what the holder showed
        // before.
        Navigation navigation = listNavigation.get(position);

        // direction: 0 start, 1 end, 2 up, 3 down, 4 left, 5 straight, 6 right
        switch (navigation.getDirection()){
            // The start and end rows share the walking icon and show the supplied texts instead of
            // a measured distance.
            case 0:
                holder.txtDirection.setText(context.getString(R.string.strStart));
                holder.txtDistance.setText(start);
                holder.imageDirection.setImageResource(R.drawable.ic_man);
                break;
            case 1:
                holder.txtDirection.setText(context.getString(R.string.strEnd));
                holder.txtDistance.setText(end);
                holder.imageDirection.setImageResource(R.drawable.ic_man);
                break;
            case 2:
                holder.txtDirection.setText(context.getString(R.string.strUpStairs));
                // Formats the distance to one decimal, e.g. 12.34 becomes "12.3m"; String.format
                // uses the default locale, so the separator may be a comma.
                holder.txtDistance.setText(String.format("%.1fm", navigation.getDistance()));
                holder.imageDirection.setImageResource(R.drawable.ic_up_stair);
                break;
            case 3:
                holder.txtDirection.setText(context.getString(R.string.strDownStairs));
                holder.txtDistance.setText(String.format("%.1fm", navigation.getDistance()));
                holder.imageDirection.setImageResource(R.drawable.ic_down_stair);
                break;
            case 4:
                holder.txtDirection.setText(context.getString(R.string.strTurnLeft));
                holder.txtDistance.setText(String.format("%.1fm", navigation.getDistance()));
                holder.imageDirection.setImageResource(R.drawable.ic_turn_left);
                break;
            case 5:
                holder.txtDirection.setText(context.getString(R.string.strWalkForward));
                holder.txtDistance.setText(String.format("%.1fm", navigation.getDistance()));
                holder.imageDirection.setImageResource(R.drawable.ic_straight);
                break;
            case 6:
                holder.txtDirection.setText(context.getString(R.string.strTurnRight));
                holder.txtDistance.setText(String.format("%.1fm", navigation.getDistance()));
                holder.imageDirection.setImageResource(R.drawable.ic_turn_right);
                break;
        }
    }

    @Override
    public void onViewRecycled(NavigationAdapter.ViewHolder holder) {
        // Nothing to reset, because every handled direction sets all three views on bind.
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return listNavigation.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtDirection;
        private TextView txtDistance;
        private ImageView imageDirection;

        public ViewHolder(View itemView) {
            super(itemView);

            txtDirection = itemView.findViewById(R.id.txtDirection);
            txtDistance = itemView.findViewById(R.id.txtDistance);
            imageDirection = itemView.findViewById(R.id.imageDirection);
        }
    }
}
