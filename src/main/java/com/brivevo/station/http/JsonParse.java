/*
 * Turns a subway route search response into a SearchPath by reading only the first entry of
 * result.subwayPaths. Each route in that entry becomes a Node with one Path per station, and it
 * gets a Transfer when the route has one. Each station name is normalized and then localized
 * through TimeHelper. Fares and summary totals are set only after all routes are parsed. A
 * JSONException stops parsing and is printed, and the SearchPath is still returned, so callers get
 * default values for anything not reached.
 */
package com.brivevo.station.http;

import android.content.Context;

import com.brivevo.station.model.Node;
import com.brivevo.station.model.Path;
import com.brivevo.station.model.SearchPath;
import com.brivevo.station.model.Transfer;
import com.brivevo.station.sqlite.TimeHelper;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {
    /**
     * The Context is used only to build TimeHelper for station name lookup.
     */
    public static SearchPath parseRouteSearch(JSONObject jsonData, Context context) {
        SearchPath routeSearch = new SearchPath();

        try {
            JSONObject result = jsonData.getJSONObject("result");

            if (result != null) {
                JSONArray subwayPaths = result.getJSONArray("subwayPaths");
                JSONObject firstData = subwayPaths.getJSONObject(0);

                JSONArray fareInfos = firstData.getJSONArray("fareInfos");
                // Fares are taken by position. The fare from entry 0 goes to setFareCard and the
                // fare from entry 1 goes to setFareCash, so an array with fewer than two entries
                // throws and aborts the parse.
                JSONObject fareCard = fareInfos.getJSONObject(0);
                JSONObject fareCash = fareInfos.getJSONObject(1);

                JSONObject pathObject = firstData.getJSONObject("path");

                JSONObject summary = firstData.getJSONObject("summary");

                JSONArray routes = pathObject.getJSONArray("routes");
                ArrayList<Node> listNode = new ArrayList<>();

                for (int i = 0 ; i < routes.length() ; i++) {
                    JSONObject route = routes.getJSONObject(i);

                    JSONObject logicalLine = route.getJSONObject("logicalLine");
                    JSONArray stations = route.getJSONArray("stations");

                    // The route's logicalLine id is stored on every station Path of that route,
                    // and Path's line lookups later use it to pick the image and color.
                    int line = logicalLine.getInt("id");

                    Node node = new Node();
                    ArrayList<Path> listPath = new ArrayList<>();
                    for (int j = 0 ; j < stations.length() ; j++) {
                        JSONObject station = stations.getJSONObject(j);

                        Path path = new Path();
                        path.setId(station.getInt("id"));
                        path.setDepartureTime(station.getString("departureTime"));

                        path.setName(station.getString("name"));
                        path.setLine(line);

                        String pathName = path.getName();
                        // One station name is replaced outright. A second is renamed only on the
                        // LINE_GYEONGUIJUNG route, which sets it apart from the stop of the same
                        // name on other lines. Every other name is cut and rewritten in the branch
                        // below.
                        if (pathName.equals("이수")) {
                            pathName = "총신대입구";
                        } else {
                            if (pathName.equals("신촌")) {
                                if (line == Path.LINE_GYEONGUIJUNG) {
                                    pathName = "신촌(경의선)";
                                }
                            } else {
                                StringTokenizer t = new StringTokenizer(pathName, " (");
                                pathName = t.nextToken();

                                pathName = pathName.replace(".", "·");
                            }
                        }

                        TimeHelper timeHelper = new TimeHelper(context);
                        // getStationLocaleName receives the normalized name, so the replacements
                        // above decide which key is looked up. A new TimeHelper is built for each
                        // station.
                        pathName = timeHelper.getStationLocaleName(pathName);

                        path.setName(pathName);

                        listPath.add(path);
                    }

                    node.setListPath(listPath);

                    // A transfer is optional for each route. When it is absent, the Node's
                    // transfer field stays null because the no-argument constructor sets nothing.
                    // transferTimeInSecond is passed through unchanged, in seconds.
                    if (route.has("transfer")) {
                        JSONObject jsonTransfer = route.getJSONObject("transfer");

                        Transfer transfer = new Transfer();
                        transfer.setExitTrain(jsonTransfer.getInt("exitTrainNumber"));
                        transfer.setExitDoor(jsonTransfer.getInt("exitDoorNumber"));
                        transfer.setTransferTime(jsonTransfer.getInt("transferTimeInSecond"));
                        node.setTransfer(transfer);
                    }

                    listNode.add(node);
                }

                // These setters run only after every route has been parsed, so a failure inside
                // the loop leaves the fares, the summary values and the node list unset.
                routeSearch.setFareCard(fareCard.getInt("fare"));
                routeSearch.setFareCash(fareCash.getInt("fare"));

                routeSearch.setStopStations(summary.getInt("overallNumberOfStations"));
                routeSearch.setTransfers(summary.getInt("overallNumberOfTransfers"));
                // The travel time is read with getString, so it is kept as text. org.json converts
                // a numeric value to its string form here.
                routeSearch.setTime(summary.getString("overallTravelTimeInSecond"));

                routeSearch.setListNode(listNode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return routeSearch;
    }
}
