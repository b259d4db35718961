/*
 * Answers three kinds of request on a local HttpServer: files from a bucket folder, a subway route
 * computed as JSON, and a store page carrying a configured version; anything else gets 404. handle
 * picks the answer from the requested host, taken from an absolute proxy URI or else the Host
 * header, and from the path. route runs a shortest-path search over the fixed LINES table, then
 * turns the walk into per-line routes with departure times, transfers, a summary and a fare.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside hosts the app names. The app reaches it through the JVM proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=port, http.nonProxyHosts empty), so every request
 * carries the host it was meant for:
 * - the file hosts: /3dstation/database|station|360/... from the bucket folder's Database/,
 *   Station/ and 360/;
 * - the route host: /pubtrans/searchSubwayPath.nhn, computed over the line table below;
 * - the store page: /store/apps/details, with the version of -Dstandin.market.version (404 when
 *   unset).
 * A request sent straight to 127.0.0.1 / localhost is answered by its path alone.
 */
public class StandInServer {

    private static final List<String> FILE_HOSTS = Arrays.asList(
            "station-files.example", "station-server.example", "images-host.example");
    private static final Map<String, String> BUCKET_FOLDERS = Map.of(
            "database", "Database", "station", "Station", "360", "360");

    /**
     * The route host's lines: logicalLine.id (a Path.LINE_ id) and then its station ids in order.
     * The ids are station.db's STATION_PATH_ID values.
     */
    private static final int[][] LINES = {
            {1, 133, 132, 131, 130, 128},
            {2, 132, 202, 203, 204, 205},
            {4, 133, 425, 424, 423, 205, 128},
            {104, 133, 1272, 1273},
    };
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        NAMES.put(133, "서울역");
        NAMES.put(132, "시청");
        NAMES.put(131, "종각");
        NAMES.put(130, "종로3가");
        NAMES.put(128, "동대문");
        NAMES.put(202, "을지로입구");
        NAMES.put(203, "을지로3가");
        NAMES.put(204, "을지로4가");
        NAMES.put(205, "동대문역사문화공원");
        NAMES.put(425, "회현");
        NAMES.put(424, "명동");
        NAMES.put(423, "충무로");
        NAMES.put(1272, "신촌");
        NAMES.put(1273, "가좌");
    }

    private static final int HOP_SECONDS = 120;
    private static final int TRANSFER_SECONDS = 180;
    private static final double KM_PER_HOP = 2.0;

    /**
     * Starts the server on 127.0.0.1 (port 0 = any free port). getAddress().getPort() gives the
     * port, stop(0) ends it.
     */
    public static HttpServer start(int port, File bucketDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, bucketDir));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    /**
     * Arguments: [port (default 8089)] [bucket folder (default stubs/bucket)].
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File bucketDir = new File(args.length > 1 ? args[1] : "stubs/bucket");
        HttpServer server = start(port, bucketDir);
        System.out.println("Stand-in server on 127.0.0.1:" + server.getAddress().getPort()
                + ", bucket " + bucketDir.getAbsolutePath());
    }

    private static void handle(HttpExchange exchange, File bucketDir) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).split(":")[0];
        }
        boolean local = host.equals("127.0.0.1") || host.equals("localhost");
        String path = uri.getPath();

        if (path.startsWith("/3dstation/") && (local || FILE_HOSTS.contains(host))) {
            sendFile(exchange, bucketDir, path.substring("/3dstation/".length()));
        } else if (path.equals("/pubtrans/searchSubwayPath.nhn") && (local || host.equals("map.naver.com"))) {
            send(exchange, 200, "application/json; charset=UTF-8", route(query(uri.getRawQuery())));
        } else if (path.equals("/store/apps/details") && (local || host.equals("play.google.com"))
                && System.getProperty("standin.market.version") != null) {
            send(exchange, 200, "text/html; charset=UTF-8", "<html><body><div itemprop=\"softwareVersion\"> "
                    + System.getProperty("standin.market.version") + " </div></body></html>");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /**
     * "station/SeoulStation/sce.dat" -> bucket/Station/SeoulStation/sce.dat. A folder answers 200
     * with its file names, one a line.
     */
    private static void sendFile(HttpExchange exchange, File bucketDir, String rest) throws IOException {
        int slash = rest.indexOf('/');
        String folder = BUCKET_FOLDERS.get(slash < 0 ? rest : rest.substring(0, slash));
        File file = new File(bucketDir, folder + (slash < 0 ? "" : rest.substring(slash)));
        // A path such as database/../../x resolves outside the bucket folder and answers 404.
        if (folder == null || !file.getCanonicalPath().startsWith(bucketDir.getCanonicalPath())) {
            send(exchange, 404, "text/plain", "not found");
        } else if (file.isDirectory()) {
            send(exchange, 200, "text/plain", String.join("\n", file.list()));
        } else if (file.isFile()) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /**
     * Dijkstra over (line, position) states. searchType 1 counts hops (a transfer only breaks
     * ties), 2 counts transfers first. Unknown ids, the same station twice or a bad time answer
     * the error shape (no "result").
     */
    private static String route(Map<String, String> params) {
        int from, to, seconds;
        boolean fewestTransfers = "2".equals(params.get("searchType"));
        try {
            from = Integer.parseInt(params.get("fromStationID"));
            to = Integer.parseInt(params.get("toStationID"));
            String time = params.get("departureDateTime");
            // Characters 9 to 12 are read as HHmm, so 0830 there gives 8*3600 + 30*60 = 30600
            // seconds; a value that is too short or not numeric throws and answers
            // INVALID_PARAMETER.
            seconds = Integer.parseInt(time.substring(8, 10)) * 3600 + Integer.parseInt(time.substring(10, 12)) * 60;
        } catch (RuntimeException e) {
            return error("INVALID_PARAMETER");
        }
        if (!NAMES.containsKey(from) || !NAMES.containsKey(to) || from == to) {
            return error("NO_ROUTE");
        }

        List<int[]> states = new ArrayList<>();
        for (int line = 0; line < LINES.length; line++) {
            for (int position = 1; position < LINES[line].length; position++) {
                states.add(new int[]{line, position});
            }
        }
        int count = states.size();
        long[] cost = new long[count];
        int[] previous = new int[count];
        boolean[] done = new boolean[count];
        for (int i = 0; i < count; i++) {
            cost[i] = station(states.get(i)) == from ? 0 : Long.MAX_VALUE;
            previous[i] = -1;
        }
        int end = -1;
        while (end < 0) {
            int next = -1;
            for (int i = 0; i < count; i++) {
                if (!done[i] && cost[i] != Long.MAX_VALUE && (next < 0 || cost[i] < cost[next])) next = i;
            }
            if (next < 0) break;
            done[next] = true;
            if (station(states.get(next)) == to) {
                end = next;
                break;
            }
            int[] a = states.get(next);
            for (int i = 0; i < count; i++) {
                int[] b = states.get(i);
                long step;
                if (a[0] == b[0] && Math.abs(a[1] - b[1]) == 1) step = fewestTransfers ? 1 : 100;
                else if (a[0] != b[0] && station(a) == station(b)) step = fewestTransfers ? 1000 : 1;
                else continue;
                if (!done[i] && cost[next] + step < cost[i]) {
                    cost[i] = cost[next] + step;
                    previous[i] = next;
                }
            }
        }
        if (end < 0) {
            return error("NO_ROUTE");
        }
        List<int[]> walk = new ArrayList<>();
        for (int i = end; i >= 0; i = previous[i]) walk.add(0, states.get(i));

        // One route per line ridden; a transfer station ends one route and starts the next.
        StringBuilder routes = new StringBuilder();
        int hops = 0, transfers = 0;
        for (int i = 0; i < walk.size(); i++) {
            int[] state = walk.get(i);
            boolean first = i == 0 || walk.get(i - 1)[0] != state[0];
            boolean last = i == walk.size() - 1 || walk.get(i + 1)[0] != state[0];
            if (first) {
                routes.append(i == 0 ? "" : ",").append("{\"logicalLine\":{\"id\":").append(LINES[state[0]][0])
                        .append("},\"stations\":[");
            } else {
                routes.append(',');
                seconds += HOP_SECONDS;
                hops++;
            }
            routes.append("{\"id\":").append(station(state)).append(",\"name\":\"").append(NAMES.get(station(state)))
                    .append("\",\"departureTime\":\"")
                    .append(String.format("%02d%02d", seconds / 3600 % 24, seconds / 60 % 60)).append("\"}");
            if (last) {
                routes.append(']');
                if (i < walk.size() - 1) {
                    int id = station(state);
                    // Train and door numbers come from the station id: for 205 they are 1 + 205 %
                    // 10 = 6 and 1 + 205 % 4 = 2.
                    routes.append(",\"transfer\":{\"exitTrainNumber\":").append(1 + id % 10)
                            .append(",\"exitDoorNumber\":").append(1 + id % 4)
                            .append(",\"transferTimeInSecond\":").append(TRANSFER_SECONDS).append('}');
                    seconds += TRANSFER_SECONDS;
                    transfers++;
                }
                routes.append('}');
            }
        }
        int travel = hops * HOP_SECONDS + transfers * TRANSFER_SECONDS;
        // 1250 won up to 10 km, 100 more for each further 5 km started; cash is 100 more.
        double km = hops * KM_PER_HOP;
        // For 8 hops, km is 16, so the card fare is 1250 + 100 * ceil(6 / 5) = 1450 and the cash
        // fare is 1550.
        int card = 1250 + 100 * (int) Math.ceil(Math.max(0, km - 10) / 5);
        return "{\"result\":{\"subwayPaths\":[{\"fareInfos\":[{\"type\":\"card\",\"fare\":" + card
                + "},{\"type\":\"cash\",\"fare\":" + (card + 100) + "}],\"path\":{\"routes\":[" + routes
                + "]},\"summary\":{\"overallNumberOfStations\":" + hops + ",\"overallNumberOfTransfers\":" + transfers
                + ",\"overallTravelTimeInSecond\":" + travel + "}}]}}";
    }

    private static int station(int[] state) {
        return LINES[state[0]][state[1]];
    }

    private static String error(String code) {
        return "{\"error\":{\"errorCode\":\"" + code + "\",\"displayMessage\":\"No route found.\"}}";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
    }
}
