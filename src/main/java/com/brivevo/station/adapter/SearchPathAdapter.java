/*
 * Shows route search results, one row per Node, built from that node's list of Path stops. The
 * departure and arrival times and station names come from the first and last stops, the direction
 * from the second stop, the stop count from the list size, and the line color from the first stop.
 * A transfer section appears when the node carries a Transfer. Each bind sets every view,
 * including the transfer section's visibility, so onViewRecycled has nothing to reset.
 */
package com.brivevo.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.model.Node;
import com.brivevo.station.model.Path;
import com.brivevo.station.model.Transfer;

import java.util.ArrayList;

public class SearchPathAdapter extends RecyclerView.Adapter<SearchPathAdapter.ViewHolder> {

    private ArrayList<Node> listNode;
    private Context context;

    public SearchPathAdapter(Context context, ArrayList<Node> list){
        this.context = context;
        this.listNode = list;
    }

    @Override
    public SearchPathAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_path, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SearchPathAdapter.ViewHolder holder, int position) {
        Node node = listNode.get(holder.getAdapterPosition());
        ArrayList<Path> listPath = node.getListPath();

        // Needs at least two paths: the second stop's name is shown as the direction of travel.
        Path startPath = listPath.get(0);
        Path nextPath = listPath.get(1);
        Path endPath = listPath.get(listPath.size() - 1);
        // The start icon comes from the last stop's line, while the color comes from the first
        // stop's line.
        int lineResource = Path.getLineImage(endPath.getLine());
        int lineColor = Path.getLineColor(startPath.getLine());

        // Reads departure times as HHMM strings and shows them as HH:MM, e.g. "0835" becomes
        // "08:35"; a string shorter than four characters throws.
        holder.startTime.setText(startPath.getDepartureTime().substring(0, 2) + ":" +  startPath.getDepartureTime().substring(2, 4));
        holder.endTime.setText(endPath.getDepartureTime().substring(0, 2) + ":" +  endPath.getDepartureTime().substring(2, 4));

        holder.startStation.setText(startPath.getName());
        holder.endStation.setText(endPath.getName());

        holder.imgStart.setImageResource(lineResource);

        holder.imgLine.setBackgroundColor(ContextCompat.getColor(context, lineColor));
        holder.imgEnd.setColorFilter(ContextCompat.getColor(context, lineColor));

        // The station count is the path count minus one, e.g. five paths show 4.
        holder.startContent.setText(nextPath.getName() + " " + context.getString(R.string.strDirection) + "(" + (listPath.size() - 1) + context.getString(R.string.strCountStation) + ")" );

        // The transfer row is shown only when the node has a transfer, and hidden otherwise, since
        // a reused row may still show a previous node's transfer.
        if(node.getTransfer() != null) {
            holder.layoutTransfer.setVisibility(View.VISIBLE);
            Transfer transfer = node.getTransfer();
            // Treats the transfer time as seconds and shows whole minutes plus one, e.g. 90 gives
            // 2 and 120 gives 3.
            int time = (transfer.getTransferTime() / 60) + 1;
            holder.endContent.setText(context.getString(R.string.strRapidTransfer) + " " + transfer.getExitTrain() + "-" + transfer.getExitDoor() + " " + context.getString(R.string.strDoor));
            holder.transferTime.setText(context.getString(R.string.strWalk) + " " + time + context.getString(R.string.strMinute));
        } else {
            holder.layoutTransfer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewRecycled(SearchPathAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return listNode.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView startTime, endTime;
        private TextView startStation, endStation;
        private ImageView imgStart, imgLine, imgEnd;

        private TextView startContent, endContent;
        private LinearLayout layoutTransfer;
        private TextView transferTime;

        public ViewHolder(View itemView) {
            super(itemView);

            startTime = itemView.findViewById(R.id.txtStartTime);
            endTime = itemView.findViewById(R.id.txtEndTime);
            startStation = itemView.findViewById(R.id.txtStartStation);
            endStation = itemView.findViewById(R.id.txtEndStation);
            imgStart = itemView.findViewById(R.id.imgStart);
            imgLine = itemView.findViewById(R.id.imgLine);
            imgEnd = itemView.findViewById(R.id.imgEnd);

            startContent = itemView.findViewById(R.id.txtStartContent);
            endContent = itemView.findViewById(R.id.txtEndContent);
            layoutTransfer = itemView.findViewById(R.id.layoutTransfer);
            transferTime = itemView.findViewById(R.id.txtTransferTime);
        }
    }
}
