/*
 * Lists the points inside one station under four tabs: platform direction, platform car,
 * facilities and exits. init reads the station id from the arguments, loads its POIs once through
 * POIHelper into listLocation, and binds an adapter to listFilterLocation. Each tab click then
 * refills listFilterLocation from listLocation through setType. The host must be a
 * LocationActivity, which supplies the user's own location for the top of each list and handles
 * row taps outside the VR and 3D buttons.
 */
package com.brivevo.station.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.activity.LocationActivity;
import com.brivevo.station.activity.RoadViewActivity;
import com.brivevo.station.activity.VirtualRealityActivity;
import com.brivevo.station.adapter.InLocationAdapter;
import com.brivevo.station.listener.RecyclerViewClickListener;
import com.brivevo.station.model.Language;
import com.brivevo.station.model.Location;
import com.brivevo.station.model.POI;
import com.brivevo.station.sqlite.POIHelper;
import com.brivevo.station.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;

public class InStationFragment extends Fragment implements View.OnClickListener {

    private LinearLayout layoutPlatform, layoutPlatformNum, layoutFacility, layoutExit;
    private ImageView imgPlatform, imgPlatformNum, imgFacility, imgExit;
    private TextView txtPlatform, txtPlatformNum, txtFacility, txtExit;
    private RecyclerView recyclerLocation;
    private LinearLayout layoutNotExist;

    /**
     * listLocation holds every loaded location for the station, and listFilterLocation is the list
     * the adapter draws.
     */
    private ArrayList<Location> listFilterLocation, listLocation;
    private InLocationAdapter locationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_in, container, false);

        layoutPlatform = view.findViewById(R.id.layoutPlatform);
        layoutPlatformNum = view.findViewById(R.id.layoutPlatformNum);
        layoutFacility = view.findViewById(R.id.layoutFacility);
        layoutExit = view.findViewById(R.id.layoutExit);

        imgPlatform = view.findViewById(R.id.imgPlatform);
        imgPlatformNum = view.findViewById(R.id.imgPlatformNum);
        imgFacility = view.findViewById(R.id.imgFacility);
        imgExit = view.findViewById(R.id.imgExit);

        txtPlatform = view.findViewById(R.id.txtPlatform);
        txtPlatformNum = view.findViewById(R.id.txtPlatformNum);
        txtFacility = view.findViewById(R.id.txtFacility);
        txtExit = view.findViewById(R.id.txtExit);

        recyclerLocation = view.findViewById(R.id.recyclerLocation);

        layoutNotExist = view.findViewById(R.id.layoutNotExist);

        // init must run before the listeners and the first callOnClick, because setType uses
        // listLocation, listFilterLocation and locationAdapter, which init creates.
        init();

        layoutPlatform.setOnClickListener(this);
        layoutPlatformNum.setOnClickListener(this);
        layoutFacility.setOnClickListener(this);
        layoutExit.setOnClickListener(this);

        // Opens on the platform tab: this runs onClick and fills the list with "direction"
        // locations.
        layoutPlatform.callOnClick();

        return view;
    }

    @Override
    public void onClick(View view) {

        String type = "";
        // All four tabs go back to blue_grey_600 first, so only the clicked tab ends up in
        // colorThird after the switch.
        imgPlatform.setColorFilter(getResources().getColor(R.color.blue_grey_600));
        imgPlatformNum.setColorFilter(getResources().getColor(R.color.blue_grey_600));
        imgFacility.setColorFilter(getResources().getColor(R.color.blue_grey_600));
        imgExit.setColorFilter(getResources().getColor(R.color.blue_grey_600));

        txtPlatform.setTextColor(getResources().getColor(R.color.blue_grey_600));
        txtPlatformNum.setTextColor(getResources().getColor(R.color.blue_grey_600));
        txtFacility.setTextColor(getResources().getColor(R.color.blue_grey_600));
        txtExit.setTextColor(getResources().getColor(R.color.blue_grey_600));
        switch (view.getId()){
            // The tab strings are "direction", "car", "facility" and "exit", and setType compares
            // them by equals with each Location's type as loaded from the POI rows.
            case R.id.layoutPlatform:{
                type = "direction";

                imgPlatform.setColorFilter(getResources().getColor(R.color.colorThird));
                txtPlatform.setTextColor(getResources().getColor(R.color.colorThird));
                break;
            }
            case R.id.layoutPlatformNum:{
                type = "car";

                imgPlatformNum.setColorFilter(getResources().getColor(R.color.colorThird));
                txtPlatformNum.setTextColor(getResources().getColor(R.color.colorThird));
                break;
            }
            case R.id.layoutFacility:{
                type = "facility";

                imgFacility.setColorFilter(getResources().getColor(R.color.colorThird));
                txtFacility.setTextColor(getResources().getColor(R.color.colorThird));
                break;
            }
            case R.id.layoutExit:{
                type = "exit";

                imgExit.setColorFilter(getResources().getColor(R.color.colorThird));
                txtExit.setTextColor(getResources().getColor(R.color.colorThird));
                break;
            }
        }

        setType(type);
    }

    private void init(){

        Bundle extras = getArguments();

        if(extras != null) {

            String station = extras.getString("id");

            listLocation = getLocationList(station);
            listFilterLocation = new ArrayList<Location>();
            locationAdapter = new InLocationAdapter(new RecyclerViewClickListener() {
                @Override
                public void onClick(View view, int position) {

                    // position indexes listFilterLocation, so when the user's own location is
                    // present it is row 0 and the station's points start at row 1.
                    Location location = listFilterLocation.get(position);
                    switch (view.getId()) {
                        case R.id.btnVR: {
                            String panoId = location.getAround();
                            // An around value ending in .jpg, .png, .JPG or .PNG opens
                            // VirtualRealityActivity as an image. Anything else goes to
                            // RoadViewActivity as a panorama id, including mixed case such as
                            // ".Jpg".
                            if (panoId.endsWith(".jpg") || panoId.endsWith(".png") || panoId.endsWith(".PNG") || panoId.endsWith(".JPG")) {
                                Intent intent = new Intent(getActivity(), VirtualRealityActivity.class);
                                intent.putExtra("around", panoId);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), RoadViewActivity.class);
                                intent.putExtra("panoId", panoId);
                                startActivity(intent);
                            }
                            break;
                        }
                        case R.id.btn3D:{
                            Intent intent = new Intent();
                            // The tapped point is returned to the calling activity as an OK result
                            // and the activity finishes. "pointName" holds the name in the system
                            // language and "pointType" holds the location type.
                            intent.putExtra("type", "hitPoint");
                            intent.putExtra("pointName", location.getLanguage().getSystemLanguage(getContext()));
                            intent.putExtra("pointType", location.getType());
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                            break;
                        }
                        // Taps elsewhere on the row go to LocationActivity.setLocation with the
                        // tag "in".
                        default:{
                            ((LocationActivity)getActivity()).setLocation(location, "in");
                            break;
                        }
                    }
                }
            }, listFilterLocation);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerLocation.setLayoutManager(layoutManager);
            recyclerLocation.setAdapter(locationAdapter);
            recyclerLocation.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        }
    }

    private ArrayList<Location> getLocationList(String station){

        ArrayList<Location> listLocation = new ArrayList<>();
        POIHelper poiHelper = new POIHelper(getActivity());

        ArrayList<POI> listPOI = poiHelper.selectPOIList(station);
        Language language, oldLanguage = new Language();
        oldLanguage = new Language("", "", "", "");
        for(POI poi : listPOI){
            language = poi.getLanguage();
            // Only facilities are trimmed and de-duplicated; other types are kept as they are. The
            // check looks only at the last kept facility, so only consecutive repeats among
            // facilities are dropped. "Toilet1" then "Toilet2" both trim to "Toilet" and the
            // second is skipped, but a later "Toilet" that follows a different facility is kept.
            if(poi.getType().equals("facility")){
                language = cutString(language);

                if(language.getSystemLanguage(getContext()).equals(oldLanguage.getSystemLanguage(getContext())))
                    continue;

                oldLanguage = language;
            }
            // Each location carries the station id passed in, plus the POI's icon, type, link and
            // around value.
            Location location = new Location(poi.getIcon(), station, poi.getType(), language, poi.getLink(), poi.getAround());
            listLocation.add(location);
        }

        return listLocation;
    }

    /**
     * Strips trailing markers from the system-language name and writes the result back into the
     * same Language object, which it then returns. The checks run one after another on the current
     * name, so more than one suffix can go. "Gate21" loses "1" and then "2" and becomes "Gate".
     * "Gate13" loses only "3", because the "1" check has already passed, and stays "Gate1".
     */
    private Language cutString(Language language){

        String name = language.getSystemLanguage(getContext());

        // Each of the four bracketed markers is three characters, an opening bracket, one
        // character and a closing bracket, which is why three are cut.
        if(name.endsWith("(외)")){
            name = name.substring(0, name.length()-3);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("(내)")){
            name = name.substring(0, name.length()-3);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("(内)")){
            name = name.substring(0, name.length()-3);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("(外)")){
            name = name.substring(0, name.length()-3);
            language.setSystemLanguage(getContext(), name);
        }

        // The two-digit endings 10 to 12 are tried first, so "Gate12" becomes "Gate". With only
        // the single-digit checks it would stop at "Gate1", because the "1" check comes before
        // "2".
        if(name.endsWith("10")){
            name = name.substring(0, name.length()-2);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("11")){
            name = name.substring(0, name.length()-2);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("12")){
            name = name.substring(0, name.length()-2);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("1")){
            name = name.substring(0, name.length()-1);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("2")){
            name = name.substring(0, name.length()-1);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("3")){
            name = name.substring(0, name.length()-1);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("4")){
            name = name.substring(0, name.length()-1);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("5")){
            name = name.substring(0, name.length()-1);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("6")){
            name = name.substring(0, name.length()-1);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("7")){
            name = name.substring(0, name.length()-1);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("8")){
            name = name.substring(0, name.length()-1);
            language.setSystemLanguage(getContext(), name);
        }

        if(name.endsWith("9")){
            name = name.substring(0, name.length()-1);
            language.setSystemLanguage(getContext(), name);
        }

        return language;
    }

    private void setType(String type){

        // The list is cleared and refilled rather than replaced, because the adapter holds this
        // same instance.
        listFilterLocation.clear();
        Iterator<Location> iterator = listLocation.iterator();

        // When LocationActivity has a location for the user, it always heads the filtered list
        // with the search icon, on every tab.
        Location myLocation = ((LocationActivity)getActivity()).getMyLocation();
        if(myLocation != null){
            myLocation.setIcon(R.drawable.ic_search_location);
            listFilterLocation.add(myLocation);
        }

        while (iterator.hasNext()){
            Location location = iterator.next();

            if(location.getType().equals(type)){

                // Icons are set on the shared Location objects each time they are listed;
                // "direction" and "car" both use the platform icon.
                switch (type){
                    case "direction":{
                        location.setIcon(R.drawable.ic_platform);
                        break;
                    }
                    case "car":{
                        location.setIcon(R.drawable.ic_platform);
                        break;
                    }
                    case "facility":{
                        location.setIcon(R.drawable.ic_facility);
                        break;
                    }
                    case "exit":{
                        location.setIcon(R.drawable.ic_exit);
                        break;
                    }
                }

                listFilterLocation.add(location);
            }
        }

        // When a user location is present the list is never empty, so the empty view appears only
        // when there is none and nothing matches the type. The adapter is notified only when there
        // are rows; in the empty case the RecyclerView is hidden instead.
        if(listFilterLocation.size() > 0){
            layoutNotExist.setVisibility(View.GONE);
            recyclerLocation.setVisibility(View.VISIBLE);
            locationAdapter.notifyDataSetChanged();
        } else {
            layoutNotExist.setVisibility(View.VISIBLE);
            recyclerLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the host switch to the exit tab in code; callOnClick runs the same onClick path as a
     * tap, so both the colours and the list update.
     */
    public void selectExitTab(){

        layoutExit.callOnClick();
    }
}
