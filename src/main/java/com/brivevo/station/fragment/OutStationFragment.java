/*
 * Lists the places near a station, split into four categories (tour, accommodation, food, shop)
 * that the user picks from a row of tabs. init loads every Ground for the station id in the
 * arguments once, into listGround, and builds the adapter over listFilterGround. Each tab click
 * recolours the tabs and calls setType, which refills listFilterGround from listGround with
 * localized copies. Row clicks either open a web page, open a VR or road view, or hand the place
 * to the host LocationActivity. init must run before the first tab click, because setType depends
 * on both lists and the adapter.
 */
package com.brivevo.station.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.brivevo.station.activity.WebSearchActivity;
import com.brivevo.station.adapter.OutLocationAdapter;
import com.brivevo.station.listener.RecyclerViewClickListener;
import com.brivevo.station.model.Ground;
import com.brivevo.station.sqlite.GroundHelper;
import com.brivevo.station.view.DividerItemDecoration;

import java.util.ArrayList;

public class OutStationFragment extends Fragment implements View.OnClickListener {

    private LinearLayout layoutTour;
    private LinearLayout layoutAccommodation;
    private LinearLayout layoutFoodStore;
    private LinearLayout layoutShopping;
    private LinearLayout layoutNotExist;

    private ImageView imgTour;
    private ImageView imgAccommodation;
    private ImageView imgFoodStore;
    private ImageView imgShopping;

    private TextView txtTour;
    private TextView txtAccommodation;
    private TextView txtFoodStore;
    private TextView txtShopping;

    private RecyclerView recyclerLocation;
    private OutLocationAdapter locationAdapter;
    private ArrayList<Ground> listGround;
    /**
     * Holds the copies for the selected category; it is the list that row positions index into.
     */
    private ArrayList<Ground> listFilterGround;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_out, container, false);
        layoutTour = view.findViewById(R.id.layoutTour);
        layoutAccommodation = view.findViewById(R.id.layoutAccommodation);
        layoutFoodStore = view.findViewById(R.id.layoutFoodStore);
        layoutShopping = view.findViewById(R.id.layoutShopping);

        imgTour = view.findViewById(R.id.imgTour);
        imgAccommodation = view.findViewById(R.id.imgAccommodation);
        imgFoodStore = view.findViewById(R.id.imgFoodStore);
        imgShopping = view.findViewById(R.id.imgShopping);

        txtTour = view.findViewById(R.id.txtTour);
        txtAccommodation = view.findViewById(R.id.txtAccommodation);
        txtFoodStore = view.findViewById(R.id.txtFoodStore);
        txtShopping = view.findViewById(R.id.txtShopping);

        recyclerLocation = view.findViewById(R.id.recyclerLocation);
        layoutNotExist = view.findViewById(R.id.layoutNotExist);
        // init runs only after recyclerLocation is found, since it attaches the adapter to it.
        init();

        layoutTour.setOnClickListener(this);
        layoutAccommodation.setOnClickListener(this);
        layoutFoodStore.setOnClickListener(this);
        layoutShopping.setOnClickListener(this);
        // Simulates a tap on the tour tab, so the screen opens with tour places shown and that tab
        // highlighted.
        layoutTour.callOnClick();



        return view;
    }

    @Override
    public void onClick(View v) {
        // A view id that matches no tab leaves type empty, and setType then keeps only grounds
        // whose stored type is an empty string.
        String type = "";
        switch (v.getId()) {
            case R.id.layoutTour:
                type = "tour";
                break;
            case R.id.layoutAccommodation:
                type = "accommodation";
                break;
            case R.id.layoutFoodStore:
                type = "food";
                break;
            case R.id.layoutShopping:
                type = "shop";
                break;
        }
        // Every tab is reset to grey first, so the second switch only has to highlight the one
        // just tapped.
        imgTour.setColorFilter(getResources().getColor(R.color.blue_grey_600));
        imgAccommodation.setColorFilter(getResources().getColor(R.color.blue_grey_600));
        imgFoodStore.setColorFilter(getResources().getColor(R.color.blue_grey_600));
        imgShopping.setColorFilter(getResources().getColor(R.color.blue_grey_600));

        txtTour.setTextColor(getResources().getColor(R.color.blue_grey_600));
        txtAccommodation.setTextColor(getResources().getColor(R.color.blue_grey_600));
        txtFoodStore.setTextColor(getResources().getColor(R.color.blue_grey_600));
        txtShopping.setTextColor(getResources().getColor(R.color.blue_grey_600));
        switch (v.getId()) {
            case R.id.layoutTour:
                imgTour.setColorFilter(getResources().getColor(R.color.colorThird));
                txtTour.setTextColor(getResources().getColor(R.color.colorThird));
                break;
            case R.id.layoutAccommodation:
                imgAccommodation.setColorFilter(getResources().getColor(R.color.colorThird));
                txtAccommodation.setTextColor(getResources().getColor(R.color.colorThird));
                break;
            case R.id.layoutFoodStore:
                imgFoodStore.setColorFilter(getResources().getColor(R.color.colorThird));
                txtFoodStore.setTextColor(getResources().getColor(R.color.colorThird));
                break;
            case R.id.layoutShopping:
                imgShopping.setColorFilter(getResources().getColor(R.color.colorThird));
                txtShopping.setTextColor(getResources().getColor(R.color.colorThird));
                break;
        }
        setType(type);
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The station id comes from the "id" argument and selects which grounds the database
            // helper returns.
            String id = bundle.getString("id");
            listGround = getGroundList(id);
            listFilterGround = new ArrayList<>();
            // setType refills this same listFilterGround object in place and never assigns a new
            // list. It then notifies the adapter, so the adapter and this listener always see the
            // current filtered list.
            locationAdapter = new OutLocationAdapter(new RecyclerViewClickListener() {
                @Override
                public void onClick(View view, int position) {
                    int currentId = view.getId();
                    // position refers to listFilterGround, the converted copies, not to
                    // listGround.
                    Ground ground = listFilterGround.get(position);
                    switch (currentId) {
                        // The link button sends the place's link and type to the web search
                        // screen, with both its Korean name and its name in the app language.
                        case R.id.btnLink:
                            Intent webSearch = new Intent(getActivity(), WebSearchActivity.class);
                            webSearch.putExtra("link", ground.getLink());
                            webSearch.putExtra("type", ground.getType());
                            webSearch.putExtra("title_korean", ground.getLanguage().getKorea());
                            webSearch.putExtra("title", ground.getLanguage().getSystemLanguage(getContext()));
                            startActivity(webSearch);
                            break;
                        case R.id.btnVR:
                            String around = ground.getAround();
                            // Only lower-case or all-upper-case .jpg and .png endings count as an
                            // image. For example, "view.JPG" opens the VR viewer, while "view.Jpg"
                            // or a plain id such as "12345" goes to road view as a panorama id.
                            if (around.endsWith(".jpg") || around.endsWith(".png") || around.endsWith(".PNG") || around.endsWith(".JPG")) {
                                Intent intent = new Intent(getActivity(), VirtualRealityActivity.class);
                                intent.putExtra("around", around);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), RoadViewActivity.class);
                                intent.putExtra("panoId", around);
                                startActivity(intent);
                            }
                            break;
                        // Any other clicked view passes the place to the host with the tag "out".
                        // The cast means this fragment only works when hosted by LocationActivity.
                        default:
                            ((LocationActivity)getActivity()).setLocation(ground,"out");
                            break;
                    }
                }
            }, listFilterGround);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerLocation.setLayoutManager(layoutManager);
            recyclerLocation.setAdapter(locationAdapter);
            // The divider is added once, in init, which this fragment calls only from
            // onCreateView.
            recyclerLocation.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        }
    }

    private ArrayList<Ground> getGroundList(String id) {
        GroundHelper groundHelper = new GroundHelper(getActivity());
        return groundHelper.selectGroundList(id);
    }

    private void setType(String type) {
        // The list is cleared first, so entries from the previous category never remain.
        listFilterGround.clear();

        for (Ground ground : listGround) {
            if (ground.getType().equals(type)) {
                String exit = ground.getExit();

                SharedPreferences pref = getContext().getSharedPreferences("Language", Context.MODE_PRIVATE);
                // The language code is the one saved under "myLanguage" in the "Language"
                // preferences. When nothing is saved, it falls back to the device locale's
                // language.
                String lang = pref.getString("myLanguage", getContext().getResources().getConfiguration().locale.getLanguage());

                // For Korean, Chinese and Japanese, only the "번출구" suffix is swapped for the
                // localized string. For other languages, the text before the first "번" becomes the
                // number put into the string's XXX placeholder. With a template such as "Exit
                // XXX", "3번출구" becomes "Exit 3". A label without "번" is inserted whole.
                switch (lang) {
                    case "ko":
                    case "zh":
                    case "ja":
                        exit = exit.replace("번출구", getString(R.string.strExitNumber));
                        break;
                    default:
                        String number = exit.split("번")[0];
                        exit = getString(R.string.strExitNumber).replace("XXX", number);
                }
                // The converted label goes into a copy, so listGround keeps the stored text for a
                // later category switch.
                ground = new Ground(ground.getStationId(), ground.getType(), ground.getLanguage(), exit, ground.getAround(), ground.getLink());

                // The icon is set on the copy according to the selected category, so every entry
                // in the filtered list shares one icon.
                switch (type) {
                    case "tour":
                        ground.setIcon(R.drawable.ic_tour);
                        break;
                    case "accommodation":
                        ground.setIcon(R.drawable.ic_bed);
                        break;
                    case "food":
                        ground.setIcon(R.drawable.ic_eat);
                        break;
                    case "shop":
                        ground.setIcon(R.drawable.ic_shop);
                        break;
                }
                listFilterGround.add(ground);
            }
        }
        // When nothing matches, the "not exist" panel takes the list's place. The adapter is
        // refreshed only when there are rows to show.
        if (listFilterGround.size() > 0) {
            layoutNotExist.setVisibility(View.GONE);
            recyclerLocation.setVisibility(View.VISIBLE);
            locationAdapter.notifyDataSetChanged();
        } else {
            layoutNotExist.setVisibility(View.VISIBLE);
            recyclerLocation.setVisibility(View.GONE);
        }
    }
}
