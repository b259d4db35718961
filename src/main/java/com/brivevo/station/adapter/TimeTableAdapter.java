/*
 * Renders a station timetable in which each row holds an up-direction and a down-direction
 * departure time, each with its destination. Two indices passed to the constructor mark the
 * current departure for each direction. Rows before that index are dimmed, the current row is bold
 * blue at 14sp, and later rows are black. When a destination contains the urgent marker, its first
 * three characters are shown in red. A divider is drawn under a row when the next row starts a new
 * hour. Colour, size and typeface are set on every bind, because row views are reused.
 */
package com.brivevo.station.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.model.TimeTable;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.ViewHolder> {

    private ArrayList<TimeTable> listTimeTable;
    /**
     * These are indices into listTimeTable; no code here changes them after construction, so the
     * highlighted rows stay put until a new adapter is built.
     */
    private int nowUpPosition, nowDownPosition;

    public TimeTableAdapter(ArrayList<TimeTable> listTimeTable, int nowUpPosition, int nowDownPosition) {
        this.listTimeTable = listTimeTable;
        this.nowUpPosition = nowUpPosition;
        this.nowDownPosition = nowDownPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_table, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        TimeTable timeTable = listTimeTable.get(position);
        String upTime = timeTable.getUpTime();
        String upDestination = timeTable.getUpDestination();
        String downTime = timeTable.getDownTime();
        String downDestination = timeTable.getDownDestination();

        holder.upTime.setText(upTime);
        holder.downTime.setText(downTime);
        expressLeft(holder.upDestination, upDestination);
        expressLeft(holder.downDestination, downDestination);
        highlightUpLeft(holder.upTime, holder.upDestination, position);
        highlightDownLeft(holder.downTime, holder.downDestination, position);
        try {
            // The hour is taken from the down time if it is present, otherwise from the up time;
            // for example, "08:15" splits on ':' to give "08", which parses to hour 8. If both
            // times are empty, st stays null, the parse line throws, and the catch below absorbs
            // it, leaving the divider as it was.
            StringTokenizer st = null;
            if (!downTime.equals("")) {
                st = new StringTokenizer(downTime, ":");
            } else if (!upTime.equals("")) {
                st = new StringTokenizer(upTime, ":");
            }

            int hour = Integer.parseInt(st.nextToken());

            // Show the divider when the next row starts a new hour
            if (position < listTimeTable.size() - 1) {
                String nextTime = "";
                // For the next row the up time comes first, the reverse of the order used for this
                // row. If both of the next row's times are empty, nextTime stays "" and nextToken
                // throws, which is also caught below.
                if (!listTimeTable.get(holder.getAdapterPosition() + 1).getUpTime().equals("")) {
                    nextTime = listTimeTable.get(holder.getAdapterPosition() + 1).getUpTime();
                } else if (!listTimeTable.get(holder.getAdapterPosition() + 1).getDownTime().equals("")) {
                    nextTime = listTimeTable.get(holder.getAdapterPosition() + 1).getDownTime();
                }
                StringTokenizer stNext = new StringTokenizer(nextTime, ":");
                int nextHour = Integer.parseInt(stNext.nextToken());

                // A change of hour, such as 8 to 9, draws the divider under this row. The last row
                // never reaches this check and has no divider.
                if (nextHour != hour) {
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomDivider.setVisibility(View.GONE);
                }
            } else {
                holder.bottomDivider.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The urgent string is looked up in the view's localized resources, and when it is found,
     * characters 0 to 3 of the destination are coloured red. Both branches call setText, so a
     * reused view never keeps a span from an earlier row.
     */
    private void expressLeft(TextView txtDestination, String destination) {
        if (destination.contains(txtDestination.getContext().getString(R.string.strUrgent))) {
            SpannableStringBuilder sp = new SpannableStringBuilder(destination);
            sp.setSpan(new ForegroundColorSpan(Color.RED), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtDestination.setText(sp);
        } else {
            txtDestination.setText(destination);
        }
    }

    /**
     * The three branches cover every position, and each sets colour, typeface and size on both
     * views so no styling leaks between rows. With nowUpPosition 5, row 3 is translucent grey at
     * 12sp, row 5 is bold blue at 14sp and row 7 is black at 12sp.
     */
    private void highlightUpLeft(TextView left, TextView destination, int position) {
        if (position < nowUpPosition) {
            // Past departures use partly transparent greys, with alpha 75 for the time and 125 for
            // the destination, so the time fades more than the destination.
            left.setTextColor(Color.argb(75, 25, 25, 25));
            destination.setTextColor(Color.argb(125, 50, 50, 50));
            left.setTypeface(Typeface.DEFAULT);
            destination.setTypeface(Typeface.DEFAULT);
            left.setTextSize(12);
            destination.setTextSize(12);
        } else if (position == nowUpPosition) {
            left.setTextSize(14);
            left.setTextColor(Color.rgb(28, 185, 236));
            left.setTypeface(Typeface.DEFAULT_BOLD);
            destination.setTextSize(14);
            destination.setTextColor(Color.rgb(28, 185, 236));
            destination.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (position > nowUpPosition) {
            left.setTextColor(Color.BLACK);
            destination.setTextColor(Color.BLACK);
            left.setTypeface(Typeface.DEFAULT);
            destination.setTypeface(Typeface.DEFAULT);
            left.setTextSize(12);
            destination.setTextSize(12);
        }
    }

    /**
     * Applies the same rules as highlightUpLeft to the down columns using nowDownPosition, so the
     * two directions can highlight different rows.
     */
    private void highlightDownLeft(TextView left, TextView destination, int position) {
        if (position < nowDownPosition) {
            left.setTextColor(Color.argb(75, 25, 25, 25));
            destination.setTextColor(Color.argb(125, 50, 50, 50));
            left.setTypeface(Typeface.DEFAULT);
            destination.setTypeface(Typeface.DEFAULT);
            left.setTextSize(12);
            destination.setTextSize(12);
        } else if (position == nowDownPosition) {
            left.setTextSize(14);
            left.setTextColor(Color.rgb(28, 185, 236));
            left.setTypeface(Typeface.DEFAULT_BOLD);
            destination.setTextSize(14);
            destination.setTextColor(Color.rgb(28, 185, 236));
            destination.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (position > nowDownPosition) {
            left.setTextColor(Color.BLACK);
            destination.setTextColor(Color.BLACK);
            left.setTypeface(Typeface.DEFAULT);
            destination.setTypeface(Typeface.DEFAULT);
            left.setTextSize(12);
            destination.setTextSize(12);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
    }

    @Override
    public int getItemCount() {
        return listTimeTable.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView upTime, upDestination, downTime, downDestination;
        public View bottomDivider;

        public ViewHolder(View view) {
            super(view);
            upTime = view.findViewById(R.id.txtUpTime);
            upDestination = view.findViewById(R.id.txtUpDestination);
            downTime = view.findViewById(R.id.txtDownTime);
            downDestination = view.findViewById(R.id.txtDownDestination);
            bottomDivider = view.findViewById(R.id.bottomDivider);
        }
    }
}
