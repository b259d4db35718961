/*
 * Shows the action menu for one station. Four action rows hand the click back to the caller and
 * close the dialog. A bookmark row switches the favourite state and leaves the dialog open. The
 * bookmark row's icon tint and label are set from station.isBookmark() on creation and switched on
 * each tap. Each tap also shows a snackbar on the given DrawerLayout and passes the station to
 * StationActivity.updateBookmark.
 */
package com.brivevo.station.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brivevo.station.R;
import com.brivevo.station.activity.StationActivity;
import com.brivevo.station.model.Station;
import com.brivevo.station.view.SnackBarView;

public class StationDialog extends AlertDialog implements View.OnClickListener {

    private Context context;

    private LinearLayout layout3D;
    private LinearLayout layoutStart;
    private LinearLayout layoutEnd;
    private LinearLayout layoutTime;

    private LinearLayout layoutBookmark;

    private ImageView imgBookmark;
    private TextView txtBookmark;

    private View.OnClickListener onClickListener;

    private Station station;

    private DrawerLayout drawerLayout;

    public StationDialog(Context context, View.OnClickListener onClickListener, Station station, DrawerLayout drawerLayout){
        super(context);
        this.context = context;
        this.onClickListener = onClickListener;
        this.station = station;
        this.drawerLayout = drawerLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_station);

        layout3D = findViewById(R.id.layout3D);
        layoutStart = findViewById(R.id.layoutStart);
        layoutEnd = findViewById(R.id.layoutEnd);
        layoutTime = findViewById(R.id.layoutTime);
        layoutBookmark = findViewById(R.id.layoutBookmark);

        imgBookmark = findViewById(R.id.imgBookmark);
        txtBookmark = findViewById(R.id.txtBookmark);

        layout3D.setOnClickListener(this);
        layoutStart.setOnClickListener(this);
        layoutEnd.setOnClickListener(this);
        layoutTime.setOnClickListener(this);
        layoutBookmark.setOnClickListener(this);

        // Only the bookmarked look is applied here; the unbookmarked look is whatever
        // dialog_station sets when inflated.
        if(station.isBookmark()){
            imgBookmark.setImageResource(R.drawable.ic_star);
            imgBookmark.setColorFilter(ContextCompat.getColor(context, R.color.colorThird));
            txtBookmark.setText(context.getString(R.string.strDeleteFavorite));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layoutBookmark:{
                // The branch is chosen from the flag as it is before updateBookmark runs, so the
                // row switches to the opposite state. A bookmarked station gets the white icon and
                // the register label; an unbookmarked one gets the colorThird icon and the delete
                // label. The context must be a StationActivity, because the call below casts it.
                if(station.isBookmark()) {
                    SnackBarView snackBarView = new SnackBarView();
                    snackBarView.createSnackBar(context, drawerLayout, context.getString(R.string.strBookmarkCancel), R.color.white);

                    imgBookmark.setColorFilter(ContextCompat.getColor(context, R.color.white));
                    imgBookmark.setImageResource(R.drawable.ic_star);
                    txtBookmark.setText(context.getString(R.string.strRegisterFavorite));
                }
                else {
                    SnackBarView snackBarView = new SnackBarView();
                    snackBarView.createSnackBar(context, drawerLayout, context.getString(R.string.strBookmarkAdd), R.color.colorThird);

                    imgBookmark.setColorFilter(ContextCompat.getColor(context, R.color.colorThird));
                    imgBookmark.setImageResource(R.drawable.ic_star);
                    txtBookmark.setText(context.getString(R.string.strDeleteFavorite));
                }
                ((StationActivity)context).updateBookmark(station);

                break;
            }
            default:{
                // The four action rows end up here; the caller's listener tells them apart by view
                // id, and the dialog closes once it returns.
                onClickListener.onClick(view);
                dismiss();
            }
        }
    }
}
