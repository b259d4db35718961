/*
 * Lists the stations returned by StationHelper.selectThreeDimensionList, each given its line list
 * from CodeHelper, and lets the user tick which ones to download, with a counter button showing
 * how many are ticked. Selection lives in downStation, a list index-aligned with listStation where
 * each slot holds either that station or the shared nullStation placeholder, while downLoadCount
 * and dataSize keep the running count and megabytes. Row checkbox callbacks and the select-all
 * menu item both change that state. Confirming the dialog while online hands the chosen ids back
 * to the caller through setResult and closes the activity.
 */
package com.brivevo.station.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andremion.counterfab.CounterFab;
import com.brivevo.station.R;
import com.brivevo.station.adapter.BuildStationAdapter;
import com.brivevo.station.listener.DownloadClickListener;
import com.brivevo.station.model.Station;
import com.brivevo.station.sqlite.CodeHelper;
import com.brivevo.station.sqlite.StationHelper;
import com.brivevo.station.utils.NetworkUtils;
import com.brivevo.station.view.DividerItemDecoration;
import com.brivevo.station.view.SnackBarView;

import java.util.ArrayList;

public class BuildStationActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView txtNotExist;
    private RecyclerView recyclerStation;
    private CounterFab btnDownLoad;

    /**
     * downLoadCount and dataSize describe the current selection; the two totals are fixed in init
     * as the count and summed getData() of stations whose isDownload() is false, e.g. three
     * stations with one already downloaded and 10.5 and 4.5 on the others give 2 and 15.0.
     */
    private int downLoadCount = 0;
    private int totalDownLoadCount = 0;
    private float dataSize = 0;
    private float totalDataSize = 0;

    /**
     * downStation always has the same size as listStation, so a position from the adapter indexes
     * both.
     */
    private ArrayList<Station> listStation;
    private ArrayList<Station> downStation;

    private BuildStationAdapter buildStationAdapter;

    // Placeholder for stations that are not selected for download
    private static final Station nullStation = new Station();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_build_station);

        toolbar = findViewById(R.id.toolbar);
        txtNotExist = findViewById(R.id.txtNotExist);
        recyclerStation = findViewById(R.id.recyclerStation);
        btnDownLoad = findViewById(R.id.btnDownLoad);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init must run before the listener is attached and before the menu is built, since
        // onCreateOptionsMenu reads totalDownLoadCount.
        init();
        btnDownLoad.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDownLoad){
            AlertDialog.Builder downloadDlg = new AlertDialog.Builder(BuildStationActivity.this);
            downloadDlg.setIcon(R.mipmap.ic_launcher);
            downloadDlg.setTitle(Html.fromHtml("<font color='black'>" + getResources().getString(R.string.app_name) + "</font>"));
            // The size is shown with two decimals, so a dataSize of 15.0 appears as 15.00MB.
            downloadDlg.setMessage(getString(R.string.strStationDownload) + downLoadCount +
                                  "\n" + getString(R.string.strCapacityDownload) + String.format("%.2f", dataSize) + "MB");
            downloadDlg.setPositiveButton(getString(R.string.strConfirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Without a connection a snack bar is shown and only the dialog closes, so the
                    // activity and its current selection stay as they were.
                    if (NetworkUtils.getConnectivityStatus(BuildStationActivity.this) != NetworkUtils.TYPE_NOT_CONNECTED) {
                        ArrayList<String> listStationId = new ArrayList<>();
                        // Collects the id of each downStation entry whose isThreeDimension() is
                        // true; the caller receives them under the extra key listStationId with
                        // RESULT_OK.
                        for (int i = 0; i < downStation.size(); i++) {
                            if (downStation.get(i).isThreeDimension()) {
                                listStationId.add(downStation.get(i).getId());
                            }
                        }

                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("listStationId", listStationId);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        SnackBarView view = new SnackBarView();
                        view.createSnackBar(BuildStationActivity.this, getWindow().getDecorView().getRootView(),
                                            getString(R.string.strNetworkCheck), R.color.white);
                        dialog.cancel();
                    }
                }
            });
            downloadDlg.setNegativeButton(getString(R.string.strCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            downloadDlg.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen without setting a result.
        if (id == android.R.id.home){
            finish();
            return true;
        } else if (id == R.id.item_all){
            String title;
            // When nothing is left to download the item has an empty title (see
            // onCreateOptionsMenu) and a tap is ignored; with an empty list this also keeps the
            // branch below from touching buildStationAdapter, which init never created.
            if (totalDownLoadCount == 0){
                return true;
            }
            // The item's title serves as the toggle state and names the next action: a title of
            // strCheckAll means this tap selects everything and the title becomes strNotCheckAll,
            // and the next tap clears it again.
            if (item.getTitle().equals(getString(R.string.strCheckAll))){
                title = getString(R.string.strNotCheckAll);
            } else {
                title = getString(R.string.strCheckAll);
            }
            item.setTitle(title);

            if (title.equals(getString(R.string.strCheckAll))){
                for (int i = 0; i < listStation.size(); i++){
                    // Clearing resets every slot, including already-downloaded ones, to the
                    // placeholder and zeroes the counters.
                    downStation.set(i, nullStation);
                }

                btnDownLoad.hide();
                downLoadCount = 0;
                dataSize = 0;
                buildStationAdapter.initAllList();
            } else if (title.equals(getString(R.string.strNotCheckAll))){
                for (int i = 0; i < listStation.size(); i++){
                    // Only stations not yet downloaded are selected, which is why the counters can
                    // be copied from the totals computed in init over that same set instead of
                    // being summed again.
                    if (!listStation.get(i).isDownload()){
                        downStation.set(i, listStation.get(i));
                    }
                }
                btnDownLoad.show();
                downLoadCount = totalDownLoadCount;
                dataSize = totalDataSize;
                buildStationAdapter.selectAllList();
            }

            Log.d("다운로드 선택 현황", "역사역사 : " + downLoadCount + "개" + "   총 용량 : " + dataSize + "MB");
            btnDownLoad.setCount(downLoadCount);
            buildStationAdapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_build_station, menu);


        MenuItem menuItem = menu.findItem(R.id.item_all);
        // A blank title hides the select-all label when no station is downloadable.
        if (totalDownLoadCount == 0) {
            menuItem.setTitle("");
        }
        return true;
    }

    private void init(){
        // Each station starts unselected with a nullStation slot while the downloadable totals are
        // summed in the same pass.
        downStation = new ArrayList<>();
        listStation = getStationList();

        for (int i = 0; i < listStation.size(); i++){
            downStation.add(nullStation);
            if (!listStation.get(i).isDownload()) {
                totalDownLoadCount++;
                totalDataSize += listStation.get(i).getData();
            }
        }

        // With no stations the empty-state text is shown and no adapter is created.
        if (listStation.size() > 0){
            txtNotExist.setVisibility(View.GONE);
            recyclerStation.setVisibility(View.VISIBLE);

            buildStationAdapter = new BuildStationAdapter(this, listStation, new DownloadClickListener() {
                @Override
                public void onClick(CheckBox checkBox, View view, int position) {
                    // Only enabled checkboxes change the selection; the checked state is read as
                    // the new choice, so ticking a 4.5 MB station at a count of 1 and 10.5 MB
                    // gives 2 and 15.0 MB.
                    if (checkBox.isEnabled()) {
                        if (checkBox.isChecked()) {
                            downStation.set(position, listStation.get(position));
                            downLoadCount++;
                            dataSize += listStation.get(position).getData();
                        } else {
                            downStation.set(position, nullStation);
                            downLoadCount--;
                            dataSize -= listStation.get(position).getData();
                        }

                        btnDownLoad.setCount(downLoadCount);
                        // Once every downloadable station is ticked one by one, the options menu
                        // is opened.
                        if (totalDownLoadCount == downLoadCount) {
                            openOptionsMenu();
                        }
                    }
                    // The button's visibility is refreshed on every callback, even when the
                    // checkbox was disabled and nothing changed.
                    if (downLoadCount > 0) {
                        btnDownLoad.show();
                    } else{
                        btnDownLoad.hide();
                    }

                    Log.d("다운로드 선택 현황", "역사역사 : " + downLoadCount + "개" + "   총 용량 : " + dataSize + "MB");

                }
            });
            recyclerStation.setAdapter(buildStationAdapter);
            recyclerStation.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            recyclerStation.setItemAnimator(new DefaultItemAnimator());
            recyclerStation.setLayoutManager(new LinearLayoutManager(this));
        } else {
            txtNotExist.setVisibility(View.VISIBLE);
            recyclerStation.setVisibility(View.GONE);
        }
    }

    private ArrayList<Station> getStationList(){
        StationHelper stationHelper = new StationHelper(this);
        ArrayList<Station> listStation = stationHelper.selectThreeDimensionList();

        CodeHelper codeHelper = new CodeHelper();
        ArrayList<String> listLine;
        int index = 0;
        for (Station station : listStation){
            String stationId = station.getId();
            listLine = codeHelper.selectLineList(stationId);
            station.setLine(listLine);

            // set writes the same object back to the same index, which is not a structural change,
            // so the enhanced for loop over the list does not throw
            // ConcurrentModificationException.
            listStation.set(index, station);
            index++;
        }
        return listStation;
    }

}
