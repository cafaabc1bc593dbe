/*
 * Stand-in for the weather and place servers that the app calls, which cannot be reached here:
 * met.no locationforecast 2.0 "complete" and sunrise 3.0 / 2.0, NOAA NDFD (DWML), OpenWeatherMap
 * forecast and UV index, forecast.io, GeoNames searchJSON / timezoneJSON and Google reverse
 * geocoding. Not part of the app. JDK only.
 *
 * It is an HTTP proxy on 127.0.0.1: "CONNECT host:443" is answered with 200 and the socket is then
 * served as TLS with the certificate in KEYSTORE (PKCS12, password changeit; made by keytool for
 * the host names below), plain "GET http://..." requests are served directly. Every answer is
 * computed from the request (coordinates, date, name) and the clock: the weather is a set of
 * smooth functions of latitude, longitude and time, the sun times come from the sunrise
 * equation, places from stubs/servers/places.csv. Coordinates outside the globe (or outside the
 * NDFD grid for NOAA) get the error answer of the server concerned.
 *
 * Start by hand:  java stubs/servers/StandIn.java PORT KEYSTORE   (prints "listening" when ready)
 * In a JVM:       standin.StandIn.start(port, keystore)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandIn {

    static final String PLACES = "stubs/servers/places.csv";
    static final char[] PASSWORD = "changeit".toCharArray();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    record Place(String name, String toponymName, String countryCode, String countryName, String adminName1,
                 double lat, double lon, String zone, long population) { }

    record Answer(int status, String type, String body) { }

    interface Job { void run() throws Exception; }

    static List<Place> places = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("StandIn listening on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }

    /** Binds the port (a BindException when it is taken) and serves on daemon threads. */
    public static void start(int port, String keystore) throws Exception {
        List<Place> list = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(PLACES), StandardCharsets.UTF_8)) {
            String[] f = line.split(";");
            if (!line.startsWith("#") && f.length == 9) {
                list.add(new Place(f[0], f[1], f[2], f[3], f[4], Double.parseDouble(f[5]), Double.parseDouble(f[6]),
                        f[7], Long.parseLong(f[8])));
            }
        }
        places = list;
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket socket = server.accept();
                daemon(() -> serve(socket, tls));
            }
        });
    }

    static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // the client went away
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    // ---------------------------------------------------------------- proxy and HTTP/1.1

    static void serve(Socket socket, SSLContext tls) throws Exception {
        try (Socket s = socket) {
            String line = readLine(s.getInputStream());
            if (line != null && line.startsWith("CONNECT ")) {
                String host = line.split(" ")[1].split(":")[0];
                readHeaders(s.getInputStream());
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                s.getOutputStream().flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
                ssl.setUseClientMode(false);
                try (SSLSocket t = ssl) {
                    serveRequests(t.getInputStream(), t.getOutputStream(), host, readLine(t.getInputStream()));
                }
            } else {
                serveRequests(s.getInputStream(), s.getOutputStream(), null, line);
            }
        }
    }

    static void serveRequests(InputStream in, OutputStream out, String tunnelHost, String requestLine) throws IOException {
        while (requestLine != null && !requestLine.isEmpty()) {
            // Only the Connection header is looked at. met.no refuses requests that carry no
            // identifying User-Agent, whereas here any User-Agent, or none, is accepted.
            Map<String, String> headers = readHeaders(in);
            String target = requestLine.split(" ")[1];
            URI uri = URI.create(target.startsWith("/") ? "https://" + tunnelHost + target : target);
            Answer answer;
            try {
                answer = answer(uri.getHost(), uri.getRawPath(), query(uri.getRawQuery()));
            } catch (RuntimeException e) {
                answer = new Answer(400, "text/plain", "Bad request: " + e);
            }
            byte[] body = answer.body().getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + answer.status() + (answer.status() == 200 ? " OK" : " Error")
                    + "\r\nContent-Type: " + answer.type() + "; charset=utf-8\r\nContent-Length: " + body.length + "\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
            if ("close".equalsIgnoreCase(headers.get("connection"))) {
                return;
            }
            requestLine = readLine(in);
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c == -1) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return headers;
    }

    /** Query parameters; sunrise 2.0 separates them with ';'. */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("[&;]")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /**
     * Requests are routed by host and path alone. The credential each real service requires is
     * never read: appid for OpenWeatherMap, username for GeoNames and key for Google. A request
     * without one is answered here, where those services refuse it.
     */
    static Answer answer(String host, String path, Map<String, String> q) {
        long now = System.currentTimeMillis() / 1000;
        switch (host) {
            case "aa027xpjkk9h5cs2x.api.met.no":
                if (!onGlobe(num(q, "lat"), num(q, "lon"))) {
                    return new Answer(400, "application/json", "{\"status\":400,\"message\":\"Invalid coordinates\"}");
                }
                if (path.endsWith("/locationforecast/2.0/complete")) {
                    return json(metForecast(num(q, "lat"), num(q, "lon"), q.get("altitude"), now));
                } else if (path.endsWith("/sunrise/3.0/sun")) {
                    return json(sunrise30(num(q, "lat"), num(q, "lon"), q.get("date"), q.get("offset")));
                } else if (path.startsWith("/weatherapi/sunrise/2.0")) {
                    return new Answer(200, "text/xml", sunrise20(num(q, "lat"), num(q, "lon"), q.get("date"), q.get("offset")));
                }
                break;
            case "graphical.weather.gov":
                if (path.endsWith("/ndfdXMLclient.php")) {
                    return new Answer(200, "text/xml", ndfd(num(q, "lat"), num(q, "lon"), now));
                }
                break;
            case "api.openweathermap.org":
                if (!onGlobe(num(q, "lat"), num(q, "lon"))) {
                    return new Answer(400, "application/json", "{\"cod\":\"400\",\"message\":\"wrong latitude\"}");
                } else if (path.equals("/data/2.5/forecast")) {
                    return json(owmForecast(num(q, "lat"), num(q, "lon"), now));
                } else if (path.equals("/data/2.5/uvi")) {
                    return json(owmUV(num(q, "lat"), num(q, "lon"), now));
                }
                break;
            case "api.darksky.net":
                String[] parts = path.split("/");
                // The third path part, which holds the forecast.io key, is not checked, so any key
                // gets a forecast; the real service answers an invalid key with an error.
                if (parts.length == 4 && parts[1].equals("forecast")) {
                    String[] latLon = parts[3].split(",");
                    double lat = Double.parseDouble(latLon[0]), lon = Double.parseDouble(latLon[1]);
                    if (!onGlobe(lat, lon)) {
                        return new Answer(400, "application/json", "{\"code\":400,\"error\":\"The given location is invalid.\"}");
                    }
                    return json(darkSky(lat, lon, now));
                }
                break;
            case "secure.geonames.org":
                if (path.equals("/searchJSON")) {
                    return json(geonamesSearch(q.getOrDefault("q", ""), Integer.parseInt(q.getOrDefault("maxRows", "100"))));
                } else if (path.equals("/timezoneJSON")) {
                    return json(geonamesTimezone(num(q, "lat"), num(q, "lng"), now));
                }
                break;
            case "maps.googleapis.com":
                if (path.equals("/maps/api/geocode/json")) {
                    String[] latLng = q.getOrDefault("latlng", "").split(",");
                    return json(reverseGeocode(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
                }
                break;
            default:
        }
        return new Answer(404, "text/plain", "Not found: " + host + path);
    }

    static Answer json(String body) {
        return new Answer(200, "application/json", body);
    }

    static double num(Map<String, String> q, String name) {
        return Double.parseDouble(q.getOrDefault(name, "NaN"));
    }

    static boolean onGlobe(double lat, double lon) {
        return Math.abs(lat) <= 90 && Math.abs(lon) <= 180;
    }

    // ---------------------------------------------------------------- the weather

    static final double H = 3600, D = 86400;

    static double wave(double t, double period, double phase) {
        return Math.sin(2 * Math.PI * t / period + phase);
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** Terrain height in metres, used when the request names no altitude. */
    static int terrain(double lat, double lon) {
        return (int) Math.max(0, Math.round(120 + 110 * Math.sin(lat * 0.9) * Math.cos(lon * 1.3)));
    }

    /** Air temperature in °C: colder towards the poles and uphill, a season, a daily swing, passing weather. */
    static double temperature(double lat, double lon, double t, double altitude) {
        int dayOfYear = Instant.ofEpochSecond((long) t).atZone(ZoneOffset.UTC).getDayOfYear();
        double season = Math.signum(lat) * Math.abs(lat) / 90 * 10 * Math.sin(2 * Math.PI * (dayOfYear - 110) / 365.25);
        double localHour = ((t % D) / H + lon / 15 + 48) % 24;
        return 30 - 0.42 * Math.abs(lat) + season + 4.5 * Math.sin(2 * Math.PI * (localHour - 9) / 24)
                + 3 * wave(t, 3.7 * D, lon / 20) - 0.0065 * altitude;
    }

    static double cloud(double lat, double lon, double t) {
        return Math.max(0, Math.min(100, round1(55 + 55 * wave(t, 2.3 * D, lat / 7 + lon / 11))));
    }

    /** Precipitation in mm during the hour that starts at t: rain comes in some hours under thick cloud. */
    static double rainHour(double lat, double lon, double t) {
        double r = 3.4 * wave(t, 31 * H, lat / 5 - lon / 9) - 1.2;
        return r > 0 && cloud(lat, lon, t) > 50 ? round1(r) : 0;
    }

    static double rain(double lat, double lon, double t, int hours) {
        double sum = 0;
        for (int h = 0; h < hours; h++) {
            sum += rainHour(lat, lon, t + h * H);
        }
        return round1(sum);
    }

    static double windSpeed(double lat, double t) {
        return round1(5 + 3 * wave(t, 40 * H, lat / 9));
    }

    static double windDirection(double lon, double t) {
        return round1((600 + 80 * wave(t, 3 * D, lon / 13)) % 360);
    }

    static double pressure(double lon, double t) {
        return round1(1013 + 11 * wave(t, 4.1 * D, lon / 30));
    }

    static double humidity(double cloud) {
        return round1(Math.min(100, 55 + 0.4 * cloud));
    }

    // ---------------------------------------------------------------- the sun

    static double declination(int dayOfYear) {
        return Math.toRadians(23.44) * Math.sin(2 * Math.PI * (dayOfYear + 284) / 365);
    }

    /** Equation of time in minutes. */
    static double equationOfTime(int dayOfYear) {
        double b = 2 * Math.PI * (dayOfYear - 81) / 364;
        return 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
    }

    /** Solar elevation in degrees at t. */
    static double elevation(double lat, double lon, double t) {
        int dayOfYear = Instant.ofEpochSecond((long) t).atZone(ZoneOffset.UTC).getDayOfYear();
        double solarTime = (t % D) / H + lon / 15 + equationOfTime(dayOfYear) / 60;
        double hourAngle = Math.toRadians(15 * (solarTime - 12));
        double phi = Math.toRadians(lat), delta = declination(dayOfYear);
        return Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(delta) + Math.cos(phi) * Math.cos(delta) * Math.cos(hourAngle)));
    }

    /**
     * Sunrise, solar noon and sunset (epoch seconds) of a date, from the sunrise equation; sunrise
     * and sunset are NaN when the sun stays above (polar day) or below (polar night) the horizon.
     */
    static double[] sunTimes(double lat, double lon, LocalDate date) {
        int dayOfYear = date.getDayOfYear();
        double noon = date.toEpochDay() * D + (12 - lon / 15 - equationOfTime(dayOfYear) / 60) * H;
        double phi = Math.toRadians(lat), delta = declination(dayOfYear);
        double cosH0 = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(delta)) / (Math.cos(phi) * Math.cos(delta));
        double h0 = Math.abs(cosH0) > 1 ? Double.NaN : Math.toDegrees(Math.acos(cosH0)) / 15 * H;
        return new double[] {noon - h0, noon, noon + h0};
    }

    static double uvIndex(double lat, double lon, double t) {
        double e = elevation(lat, lon, t);
        return e <= 0 ? 0 : round1(12 * Math.pow(Math.sin(Math.toRadians(e)), 2));
    }

    // ---------------------------------------------------------------- places and zones

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    static Place nearest(double lat, double lon, double withinKm) {
        return places.stream().filter(p -> distanceKm(lat, lon, p.lat(), p.lon()) <= withinKm)
                .min(Comparator.comparingDouble(p -> distanceKm(lat, lon, p.lat(), p.lon()))).orElse(null);
    }

    /** The zone of the nearest listed place within 1500 km, else the nautical zone of the longitude. */
    static ZoneId zone(double lat, double lon) {
        Place place = nearest(lat, lon, 1500);
        if (place != null) {
            return ZoneId.of(place.zone());
        }
        int hours = (int) Math.round(lon / 15);
        return ZoneId.of(hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours));
    }

    static String text(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String iso(double t, ZoneId zone) {
        return ISO.format(Instant.ofEpochSecond((long) t).atZone(zone));
    }

    static String utc(double t) {
        return Instant.ofEpochSecond((long) t).toString();
    }

    // ---------------------------------------------------------------- met.no

    /** A met.no symbol code for the period of the given hours starting at t. */
    static String metSymbol(double lat, double lon, double t, int hours) {
        double rain = rain(lat, lon, t, hours) / hours, cloud = cloud(lat, lon, t), temp = temperature(lat, lon, t, 0);
        String suffix = elevation(lat, lon, t + hours * H / 2) > 0 ? "_day" : "_night";
        if (rain > 0) {
            String kind = (rain < 0.5 ? "light" : rain > 2 ? "heavy" : "") + (temp < 0 ? "snow" : temp < 2 ? "sleet" : "rain");
            String thunder = temp > 18 && rain > 1 ? "andthunder" : "";
            return cloud < 75 ? kind + "showers" + thunder + suffix : kind + thunder;
        }
        return cloud < 15 ? "clearsky" + suffix : cloud < 40 ? "fair" + suffix : cloud < 75 ? "partlycloudy" + suffix : "cloudy";
    }

    static String metPeriod(double lat, double lon, double t, int hours) {
        double rain = rain(lat, lon, t, hours);
        return "{\"summary\":{\"symbol_code\":" + text(metSymbol(lat, lon, t, hours)) + "},\"details\":{\"precipitation_amount\":"
                + rain + ",\"precipitation_amount_min\":" + round1(rain * 0.5) + ",\"precipitation_amount_max\":"
                + round1(rain * 1.6 + (cloud(lat, lon, t) > 80 ? 0.1 * hours : 0)) + "}}";
    }

    /** Hourly steps up to a six-hour boundary about 60 hours ahead, then six-hourly steps to ten days. */
    static String metForecast(double lat, double lon, String altitudeParam, long now) {
        int altitude = altitudeParam != null ? Integer.parseInt(altitudeParam) : terrain(lat, lon);
        double start = Math.floor(now / H) * H;
        double sixHourly = Math.ceil((start + 60 * H) / (6 * H)) * 6 * H;
        StringBuilder series = new StringBuilder();
        // Each value comes from fixed functions of position, altitude and time, so the same
        // request within the same hour always yields the same series, unlike a real forecast,
        // which changes with each model run.
        for (double t = start; t <= start + 10 * D; t += t < sixHourly ? H : 6 * H) {
            double cloud = cloud(lat, lon, t), temp = temperature(lat, lon, t, altitude);
            series.append(series.length() == 0 ? "" : ",").append("{\"time\":\"").append(utc(t))
                    .append("\",\"data\":{\"instant\":{\"details\":{\"air_pressure_at_sea_level\":").append(pressure(lon, t))
                    .append(",\"air_temperature\":").append(round1(temp))
                    .append(",\"cloud_area_fraction\":").append(cloud)
                    .append(",\"dew_point_temperature\":").append(round1(temp - (100 - humidity(cloud)) / 5))
                    .append(",\"relative_humidity\":").append(humidity(cloud))
                    .append(",\"ultraviolet_index_clear_sky\":").append(uvIndex(lat, lon, t))
                    .append(",\"wind_from_direction\":").append(windDirection(lon, t))
                    .append(",\"wind_speed\":").append(windSpeed(lat, t)).append("}}");
            if (t + 6 * H <= start + 10 * D) {
                series.append(t < sixHourly ? ",\"next_1_hours\":" + metPeriod(lat, lon, t, 1) : "")
                        .append(",\"next_6_hours\":").append(metPeriod(lat, lon, t, 6))
                        .append(",\"next_12_hours\":{\"summary\":{\"symbol_code\":").append(text(metSymbol(lat, lon, t, 12)))
                        .append("},\"details\":{}}");
            }
            series.append("}}");
        }
        return "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[" + lon + "," + lat + "," + altitude
                + "]},\"properties\":{\"meta\":{\"updated_at\":\"" + utc(start - H) + "\",\"units\":{\"air_temperature\":\"celsius\","
                + "\"precipitation_amount\":\"mm\",\"wind_speed\":\"m/s\"}},\"timeseries\":[" + series + "]}}";
    }

    /** "+02:00"; an unencoded '+' arrives decoded as a space. */
    static ZoneOffset offset(String offset) {
        return ZoneOffset.of(offset.startsWith(" ") ? "+" + offset.trim() : offset);
    }

    static String sunrise30(double lat, double lon, String date, String offset) {
        LocalDate day = LocalDate.parse(date);
        ZoneOffset zone = offset(offset);
        double[] sun = sunTimes(lat, lon, day);
        DateTimeFormatter minutes = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmxxx");
        String rise = Double.isNaN(sun[0]) ? "null" : text(minutes.format(Instant.ofEpochSecond((long) sun[0]).atZone(zone)));
        String set = Double.isNaN(sun[2]) ? "null" : text(minutes.format(Instant.ofEpochSecond((long) sun[2]).atZone(zone)));
        double noonElevation = elevation(lat, lon, sun[1]);
        double from = day.atStartOfDay(zone).toEpochSecond();
        return "{\"copyright\":\"MET Norway\",\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[" + lon + "," + lat
                + "]},\"when\":{\"interval\":[\"" + utc(from) + "\",\"" + utc(from + D) + "\"]},\"properties\":{\"body\":\"Sun\","
                + "\"sunrise\":{\"time\":" + rise + "},\"sunset\":{\"time\":" + set + "},\"solarnoon\":{\"time\":"
                + text(minutes.format(Instant.ofEpochSecond((long) sun[1]).atZone(zone))) + ",\"disc_centre_elevation\":"
                + round1(noonElevation) + ",\"visible\":" + (noonElevation > -0.833) + "}}}";
    }

    static String sunrise20(double lat, double lon, String date, String offset) {
        LocalDate day = LocalDate.parse(date);
        ZoneOffset zone = offset(offset);
        double[] sun = sunTimes(lat, lon, day);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<astrodata><meta/><location latitude=\"")
                .append(lat).append("\" longitude=\"").append(lon).append("\" height=\"0\"><time date=\"").append(date).append("\">");
        if (!Double.isNaN(sun[0])) {
            xml.append("<sunrise desc=\"LOCAL DIURNAL SUN RISE\" time=\"").append(ISO.format(Instant.ofEpochSecond((long) sun[0]).atZone(zone))).append("\"/>");
        }
        xml.append("<solarnoon desc=\"LOCAL DIURNAL SOLAR NOON\" time=\"").append(ISO.format(Instant.ofEpochSecond((long) sun[1]).atZone(zone)))
                .append("\" elevation=\"").append(round1(elevation(lat, lon, sun[1]))).append("\"/>");
        if (!Double.isNaN(sun[2])) {
            xml.append("<sunset desc=\"LOCAL DIURNAL SUN SET\" time=\"").append(ISO.format(Instant.ofEpochSecond((long) sun[2]).atZone(zone))).append("\"/>");
        }
        return xml.append("</time></location></astrodata>\n").toString();
    }

    // ---------------------------------------------------------------- NOAA NDFD

    static boolean onNdfdGrid(double lat, double lon) {
        return lat >= 18 && lat <= 72 && lon >= -180 && lon <= -60;
    }

    static String ndfdIcon(double lat, double lon, double t) {
        double rain = rainHour(lat, lon, t), cloud = cloud(lat, lon, t), temp = temperature(lat, lon, t, 0);
        String night = elevation(lat, lon, t) > 0 ? "" : "n";
        String name;
        if (rain > 0) {
            name = temp < 0 ? night + "sn" : temp < 2 ? night + "rasn" : temp > 18 && rain > 1 ? night + "tsra"
                    : cloud < 75 ? "shra" : night + "ra";
        } else {
            name = night + (cloud < 10 ? "skc" : cloud < 30 ? "few" : cloud < 60 ? "sct" : cloud < 85 ? "bkn" : "ovc");
        }
        return "http://forecast.weather.gov/images/wtf/" + name + ".jpg";
    }

    /**
     * Three-hourly values for seven days in the point's local time, and six-hourly precipitation in
     * a second time layout, in the element order of the NDFD time-series answer.
     */
    static String ndfd(double lat, double lon, long now) {
        if (!onNdfdGrid(lat, lon)) {
            return "<?xml version='1.0' ?><error><h2>ERROR</h2><pre>\nPoint with latitude " + lat + " longitude " + lon
                    + " is not on an NDFD grid\n</pre></error>\n";
        }
        ZoneId zone = zone(lat, lon);
        ZonedDateTime local = Instant.ofEpochSecond(now).atZone(zone).withMinute(0).withSecond(0);
        double first = local.withHour(local.getHour() / 3 * 3).toEpochSecond();
        double precipFirst = local.withHour(local.getHour() / 6 * 6).toEpochSecond();
        int count = 56, precipCount = (int) Math.floor((first + count * 3 * H - precipFirst) / (6 * H));
        StringBuilder times = new StringBuilder(), temp = new StringBuilder(), dew = new StringBuilder(), wind = new StringBuilder(),
                direction = new StringBuilder(), clouds = new StringBuilder(), icons = new StringBuilder(), precipTimes = new StringBuilder(),
                precip = new StringBuilder();
        for (int i = 0; i < count; i++) {
            double t = first + i * 3 * H, c = temperature(lat, lon, t, 0), cloud = cloud(lat, lon, t);
            times.append("<start-valid-time>").append(iso(t, zone)).append("</start-valid-time>\n");
            temp.append("<value>").append(Math.round(c * 9 / 5 + 32)).append("</value>");
            dew.append("<value>").append(Math.round((c - (100 - humidity(cloud)) / 5) * 9 / 5 + 32)).append("</value>");
            wind.append("<value>").append(Math.round(windSpeed(lat, t) / 0.514444)).append("</value>");
            direction.append("<value>").append(Math.round(windDirection(lon, t))).append("</value>");
            clouds.append("<value>").append(Math.round(cloud)).append("</value>");
            icons.append("<icon-link>").append(ndfdIcon(lat, lon, t)).append("</icon-link>\n");
        }
        for (int i = 0; i < precipCount; i++) {
            double t = precipFirst + i * 6 * H;
            precipTimes.append("<start-valid-time>").append(iso(t, zone)).append("</start-valid-time><end-valid-time>")
                    .append(iso(t + 6 * H, zone)).append("</end-valid-time>\n");
            precip.append("<value>").append(String.format(Locale.ROOT, "%.2f", rain(lat, lon, t, 6) / 25.4)).append("</value>");
        }
        String layout = "k-p3h-n" + count + "-1", precipLayout = "k-p6h-n" + precipCount + "-2";
        return "<?xml version=\"1.0\"?>\n<dwml version=\"1.0\"><head><product srsName=\"WGS 1984\" concise-name=\"time-series\" "
                + "operational-mode=\"official\"><creation-date refresh-frequency=\"PT1H\">" + iso(now, zone) + "</creation-date></product></head>\n"
                + "<data><location><location-key>point1</location-key><point latitude=\"" + lat + "\" longitude=\"" + lon + "\"/></location>\n"
                + "<time-layout time-coordinate=\"local\" summarization=\"none\"><layout-key>" + layout + "</layout-key>\n" + times
                + "</time-layout>\n<time-layout time-coordinate=\"local\" summarization=\"none\"><layout-key>" + precipLayout + "</layout-key>\n"
                + precipTimes + "</time-layout>\n<parameters applicable-location=\"point1\">\n"
                + "<temperature type=\"hourly\" units=\"Fahrenheit\" time-layout=\"" + layout + "\"><name>Temperature</name>" + temp + "</temperature>\n"
                + "<temperature type=\"dew point\" units=\"Fahrenheit\" time-layout=\"" + layout + "\"><name>Dew Point Temperature</name>" + dew + "</temperature>\n"
                + "<precipitation type=\"liquid\" units=\"inches\" time-layout=\"" + precipLayout + "\"><name>Liquid Precipitation Amount</name>" + precip + "</precipitation>\n"
                + "<wind-speed type=\"sustained\" units=\"knots\" time-layout=\"" + layout + "\"><name>Wind Speed</name>" + wind + "</wind-speed>\n"
                + "<direction type=\"wind\" units=\"degrees true\" time-layout=\"" + layout + "\"><name>Wind Direction</name>" + direction + "</direction>\n"
                + "<cloud-amount type=\"total\" units=\"percent\" time-layout=\"" + layout + "\"><name>Cloud Cover Amount</name>" + clouds + "</cloud-amount>\n"
                + "<conditions-icon type=\"forecast-NWS\" time-layout=\"" + layout + "\"><name>Conditions Icons</name>\n" + icons + "</conditions-icon>\n"
                + "</parameters></data></dwml>\n";
    }

    // ---------------------------------------------------------------- OpenWeatherMap

    static int owmId(double rain, double cloud, double temp) {
        if (rain > 0) {
            int step = rain < 1.5 ? 0 : rain > 6 ? 2 : 1;
            return temp < 0 ? 600 + step : temp < 2 ? 611 : temp > 18 && rain > 3 ? 211 : (cloud < 75 ? 520 : 500) + step;
        }
        return cloud < 15 ? 800 : cloud < 40 ? 801 : cloud < 60 ? 802 : cloud < 85 ? 803 : 804;
    }

    /** Five days in three-hour steps from the next step, temperatures in Kelvin. */
    static String owmForecast(double lat, double lon, long now) {
        double first = Math.ceil(now / (3 * H)) * 3 * H;
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            double t = first + i * 3 * H, temp = temperature(lat, lon, t, 0), cloud = cloud(lat, lon, t), rain = rain(lat, lon, t, 3);
            // Each weather entry here carries only an id; the real OpenWeatherMap entries also
            // carry main, description and icon, and the main block has more fields than temp,
            // pressure and humidity.
            list.append(i == 0 ? "" : ",").append("{\"dt\":").append((long) t).append(",\"main\":{\"temp\":").append(round1(temp + 273.15))
                    .append(",\"pressure\":").append(pressure(lon, t)).append(",\"humidity\":").append(Math.round(humidity(cloud)))
                    .append("},\"weather\":[{\"id\":").append(owmId(rain, cloud, temp)).append("}],\"clouds\":{\"all\":").append(Math.round(cloud))
                    .append("},\"wind\":{\"speed\":").append(windSpeed(lat, t)).append(",\"deg\":").append(Math.round(windDirection(lon, t)))
                    .append("}").append(rain > 0 ? ",\"rain\":{\"3h\":" + rain + "}" : "")
                    .append(",\"sys\":{\"pod\":\"").append(elevation(lat, lon, t) > 0 ? "d" : "n")
                    .append("\"},\"dt_txt\":\"").append(utc(t).replace('T', ' ').replace("Z", "")).append("\"}");
        }
        return "{\"cod\":\"200\",\"message\":0,\"cnt\":40,\"list\":[" + list + "],\"city\":{\"coord\":{\"lat\":" + lat + ",\"lon\":" + lon + "}}}";
    }

    static String owmUV(double lat, double lon, long now) {
        double cloudFactor = 1 - cloud(lat, lon, now) / 200;
        return "{\"lat\":" + lat + ",\"lon\":" + lon + ",\"date_iso\":\"" + utc(now) + "\",\"date\":" + now + ",\"value\":"
                + round1(uvIndex(lat, lon, now) * cloudFactor) + "}";
    }

    // ---------------------------------------------------------------- forecast.io

    static String darkIcon(double lat, double lon, double t, double rain, double cloud, double temp) {
        String part = elevation(lat, lon, t) > 0 ? "day" : "night";
        if (rain > 0) {
            return temp < 0 ? "snow" : temp < 2 ? "sleet" : "rain";
        }
        return cloud > 85 ? "cloudy" : cloud > 30 ? "partly-cloudy-" + part : "clear-" + part;
    }

    static String darkPoint(double lat, double lon, double t) {
        double temp = temperature(lat, lon, t, 0), cloud = cloud(lat, lon, t), rain = rainHour(lat, lon, t);
        return "{\"time\":" + (long) t + ",\"icon\":\"" + darkIcon(lat, lon, t + H / 2, rain, cloud, temp) + "\",\"precipIntensity\":" + rain
                + ",\"precipProbability\":" + (rain > 0 ? 0.8 : 0.1) + ",\"temperature\":" + round1(temp) + ",\"dewPoint\":"
                + round1(temp - (100 - humidity(cloud)) / 5) + ",\"humidity\":" + round1(humidity(cloud)) / 100 + ",\"pressure\":"
                + pressure(lon, t) + ",\"windSpeed\":" + windSpeed(lat, t) + ",\"windBearing\":" + Math.round(windDirection(lon, t))
                + ",\"cloudCover\":" + cloud / 100 + ",\"uvIndex\":" + Math.round(uvIndex(lat, lon, t)) + "}";
    }

    /** 49 hourly points from the current hour and eight days from local midnight, on one line. */
    static String darkSky(double lat, double lon, long now) {
        ZoneId zone = zone(lat, lon);
        double start = Math.floor(now / H) * H;
        StringBuilder hourly = new StringBuilder(), daily = new StringBuilder();
        for (int i = 0; i < 49; i++) {
            hourly.append(i == 0 ? "" : ",").append(darkPoint(lat, lon, start + i * H));
        }
        LocalDate today = Instant.ofEpochSecond(now).atZone(zone).toLocalDate();
        for (int i = 0; i < 8; i++) {
            double midnight = today.plusDays(i).atStartOfDay(zone).toEpochSecond();
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0, most = 0;
            for (int h = 0; h < 24; h++) {
                double temp = temperature(lat, lon, midnight + h * H, 0), rain = rainHour(lat, lon, midnight + h * H);
                min = Math.min(min, temp);
                max = Math.max(max, temp);
                sum += rain;
                most = Math.max(most, rain);
            }
            double noon = midnight + 12 * H;
            double[] sun = sunTimes(lat, lon, today.plusDays(i));
            // The daily entries hold only the icon, the sun times, the precipitation intensities
            // and the temperature extremes; the real daily data also has fields such as summary,
            // which are absent here.
            daily.append(i == 0 ? "" : ",").append("{\"time\":").append((long) midnight).append(",\"icon\":\"")
                    .append(darkIcon(lat, lon, noon, sum, cloud(lat, lon, noon), (min + max) / 2)).append("\"")
                    .append(Double.isNaN(sun[0]) ? "" : ",\"sunriseTime\":" + (long) sun[0] + ",\"sunsetTime\":" + (long) sun[2])
                    .append(",\"precipIntensity\":").append(Math.round(sum / 24 * 1000) / 1000.0).append(",\"precipIntensityMax\":").append(most)
                    .append(",\"temperatureMin\":").append(round1(min)).append(",\"temperatureMax\":").append(round1(max)).append("}");
        }
        int offsetSeconds = zone.getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds();
        return "{\"latitude\":" + lat + ",\"longitude\":" + lon + ",\"timezone\":" + text(zone.getId()) + ",\"offset\":" + offsetSeconds / H
                + ",\"currently\":" + darkPoint(lat, lon, now) + ",\"hourly\":{\"icon\":\"rain\",\"data\":[" + hourly
                + "]},\"daily\":{\"icon\":\"rain\",\"data\":[" + daily + "]},\"flags\":{\"units\":\"si\"}}\n";
    }

    // ---------------------------------------------------------------- GeoNames and Google

    static String geonamesSearch(String name, int maxRows) {
        String wanted = name.toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        for (Place p : places) {
            if (p.name().toLowerCase(Locale.ROOT).contains(wanted) || p.toponymName().toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingLong(Place::population).reversed());
        StringBuilder rows = new StringBuilder();
        for (Place p : found.subList(0, Math.min(maxRows, found.size()))) {
            rows.append(rows.length() == 0 ? "" : ",").append("{\"lng\":\"").append(p.lon()).append("\",\"toponymName\":")
                    .append(text(p.toponymName())).append(",\"fcl\":\"P\",\"population\":").append(p.population())
                    .append(",\"countryCode\":\"").append(p.countryCode()).append("\",\"name\":").append(text(p.name()))
                    .append(",\"countryName\":").append(text(p.countryName())).append(",\"adminName1\":").append(text(p.adminName1()))
                    .append(",\"lat\":\"").append(p.lat()).append("\"}");
        }
        return "{\"totalResultsCount\":" + found.size() + ",\"geonames\":[" + rows + "]}";
    }

    static String geonamesTimezone(double lat, double lon, long now) {
        if (!onGlobe(lat, lon)) {
            return "{\"status\":{\"message\":\"invalid lat/lng\",\"value\":14}}";
        }
        ZoneId zone = zone(lat, lon);
        Place place = nearest(lat, lon, 1500);
        Instant instant = Instant.ofEpochSecond(now);
        int year = instant.atZone(zone).getYear();
        DateTimeFormatter minutes = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        double[] sun = sunTimes(lat, lon, instant.atZone(zone).toLocalDate());
        return "{\"timezoneId\":" + text(zone.getId())
                + (place == null ? "" : ",\"countryCode\":\"" + place.countryCode() + "\",\"countryName\":" + text(place.countryName()))
                + ",\"gmtOffset\":" + hours(zone, LocalDate.of(year, 1, 1)) + ",\"dstOffset\":" + hours(zone, LocalDate.of(year, 7, 1))
                + ",\"rawOffset\":" + zone.getRules().getStandardOffset(instant).getTotalSeconds() / H
                + ",\"time\":\"" + minutes.format(instant.atZone(zone)) + "\""
                + (Double.isNaN(sun[0]) ? "" : ",\"sunrise\":\"" + minutes.format(Instant.ofEpochSecond((long) sun[0]).atZone(zone))
                + "\",\"sunset\":\"" + minutes.format(Instant.ofEpochSecond((long) sun[2]).atZone(zone)) + "\"")
                + ",\"lat\":" + lat + ",\"lng\":" + lon + "}";
    }

    static double hours(ZoneId zone, LocalDate date) {
        return zone.getRules().getOffset(date.atStartOfDay(zone).toInstant()).getTotalSeconds() / H;
    }

    /** The listed place within 40 km as the locality, else no result. */
    static String reverseGeocode(double lat, double lon) {
        if (!onGlobe(lat, lon)) {
            return "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
        }
        Place p = nearest(lat, lon, 40);
        if (p == null) {
            return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        }
        // At most one result is returned, for the nearest listed place; Google usually returns
        // several results of different types for a coordinate.
        return "{\"results\":[{\"address_components\":[{\"long_name\":" + text(p.name()) + ",\"short_name\":" + text(p.name())
                + ",\"types\":[\"locality\",\"political\"]},{\"long_name\":" + text(p.adminName1()) + ",\"short_name\":" + text(p.adminName1())
                + ",\"types\":[\"administrative_area_level_1\",\"political\"]},{\"long_name\":" + text(p.countryName()) + ",\"short_name\":\""
                + p.countryCode() + "\",\"types\":[\"country\",\"political\"]}],\"formatted_address\":" + text(p.name() + ", " + p.countryName())
                + ",\"geometry\":{\"location\":{\"lat\":" + p.lat() + ",\"lng\":" + p.lon() + "}},\"types\":[\"locality\",\"political\"]}],"
                + "\"status\":\"OK\"}";
    }
}
