// Stand-in for the Google Elevation API, a server that can't be had here: a small HTTP server
// (JDK only) that answers its XML form, <address>?path=lat,lon|lat,lon&samples=N, from the
// elevation grid in grid.txt beside it, interpolating bilinearly between the grid's nodes.
// Run: mvn -q compile exec:java -Dexec.mainClass=elevation.ElevationServer [-Dexec.args="PORT GRID"]
package elevation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ElevationServer {

    private final double south, west, step;
    private final double[][] grid;

    ElevationServer(Path gridFile) throws IOException {
        List<double[]> rows = new ArrayList<double[]>();
        for (String line : Files.readAllLines(gridFile)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] cells = line.trim().split("\\s+");
            double[] row = new double[cells.length];
            for (int i = 0; i < cells.length; i++) row[i] = Double.parseDouble(cells[i]);
            rows.add(row);
        }
        south = rows.get(0)[0];
        west = rows.get(0)[1];
        step = rows.get(0)[2];
        grid = rows.subList(1, rows.size()).toArray(new double[0][]);
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path gridFile) throws IOException {
        final ElevationServer elevation = new ElevationServer(gridFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> elevation.answer(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/elevation/grid.txt"));
        System.out.println("Elevation stand-in on http://localhost:" + port + "/elevation/xml");
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ElevationResponse>\n");
        // A locations= request, which the Elevation API answers point by point, gets
        // INVALID_REQUEST here.
        if (query.get("path") == null || query.get("samples") == null) {
            xml.append(" <status>INVALID_REQUEST</status>\n");
        } else {
            // Only plain lat,lon pairs parse; the API's enc: polyline form is not understood.
            String[] points = query.get("path").split("\\|");
            // Only the first and last points are used, so a path through more points is sampled on
            // the straight line between its ends, unlike the Elevation API, which samples along
            // every leg.
            String[] first = points[0].split(","), last = points[points.length - 1].split(",");
            double lat0 = Double.parseDouble(first[0]), lon0 = Double.parseDouble(first[1]);
            double lat1 = Double.parseDouble(last[0]), lon1 = Double.parseDouble(last[1]);
            int samples = Integer.parseInt(query.get("samples"));
            xml.append(" <status>OK</status>\n");
            for (int i = 0; i < samples; i++) {
                double f = samples > 1 ? i / (samples - 1.0) : 0;
                double lat = lat0 + (lat1 - lat0) * f, lon = lon0 + (lon1 - lon0) * f;
                // Each result lacks the resolution element the Elevation API adds.
                xml.append(String.format(Locale.ROOT, " <result>\n  <location>\n   <lat>%.7f</lat>\n   <lng>%.7f</lng>\n"
                        + "  </location>\n  <elevation>%.4f</elevation>\n </result>\n", lat, lon, elevation(lat, lon)));
            }
        }
        byte[] body = xml.append("</ElevationResponse>\n").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Bilinear between the four nodes around the point; outside the grid, the nearest edge. */
    double elevation(double lat, double lon) {
        double r = Math.max(0, Math.min(grid.length - 1, (lat - south) / step));
        double c = Math.max(0, Math.min(grid[0].length - 1, (lon - west) / step));
        int r0 = Math.min((int) r, grid.length - 2), c0 = Math.min((int) c, grid[0].length - 2);
        double fr = r - r0, fc = c - c0;
        return (1 - fr) * ((1 - fc) * grid[r0][c0] + fc * grid[r0][c0 + 1])
                + fr * ((1 - fc) * grid[r0 + 1][c0] + fc * grid[r0 + 1][c0 + 1]);
    }
}
