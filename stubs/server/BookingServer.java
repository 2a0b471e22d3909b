/*
 * A small working replacement of the booking web service, which can't be had here. JDK only:
 *
 *     java stubs/server/BookingServer.java [port]
 *
 * starts it on 127.0.0.1, on the port of ws_baseURL in src/main/res/values/strings.xml unless one
 * is given. It answers the paths of the app's ws_ and wv_ strings (see shared/NOTES.md for the
 * contract): a login opens a session (cookie SESSION) that every other call but the forgotten
 * password and search pages needs. Its sample users, stations, categories and reservations are
 * below; reservation periods are set relative to the time the server starts.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookingServer {

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    static class User {
        final String login, password, name, city, stationId, categoryId;

        User(String login, String password, String name, String city, String stationId, String categoryId) {
            this.login = login;
            this.password = password;
            this.name = name;
            this.city = city;
            this.stationId = stationId;
            this.categoryId = categoryId;
        }
    }

    static class Ticket {
        final String category, subject, description;

        Ticket(String category, String subject, String description) {
            this.category = category;
            this.subject = subject;
            this.description = description;
        }
    }

    static class Reservation {
        final String id, owner, licensePlate, stationId, categoryId;
        final int seats;
        final long start, end;
        String status;
        final List<Ticket> tickets = new ArrayList<>();

        Reservation(String id, String owner, String licensePlate, String stationId, String categoryId,
                    int seats, long start, long end, String status) {
            this.id = id;
            this.owner = owner;
            this.licensePlate = licensePlate;
            this.stationId = stationId;
            this.categoryId = categoryId;
            this.seats = seats;
            this.start = start;
            this.end = end;
            this.status = status;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    /** city -> station id -> station name */
    private final Map<String, Map<String, String>> stations = new LinkedHashMap<>();
    private final Map<String, String> categories = new LinkedHashMap<>();
    private final Map<String, Reservation> reservations = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public BookingServer() {
        user("jean.dupont", "secret1", "Jean Dupont", "Paris", "st-bastille", "cat-citadine");
        user("marie.martin", "motdepasse", "Marie Martin", "Lyon", "st-part-dieu", "cat-utilitaire");

        station("Paris", "st-gare-de-lyon", "Gare de Lyon");
        station("Paris", "st-bastille", "Bastille");
        station("Paris", "st-montparnasse", "Montparnasse");
        station("Lyon", "st-part-dieu", "Part-Dieu");
        station("Marseille", "st-vieux-port", "Vieux-Port");
        station("Marseille", "st-saint-charles", "Saint-Charles");

        categories.put("cat-utilitaire", "Utilitaire");
        categories.put("cat-citadine", "Citadine");
        categories.put("cat-berline", "Berline");

        long now = System.currentTimeMillis();
        // present
        reservation("R101", "jean.dupont", "AB-101-CD", "st-bastille", "cat-citadine", 5, now - HOUR, now + 2 * HOUR, "CONFIRMED");
        reservation("R102", "jean.dupont", "AB-102-CD", "st-gare-de-lyon", "cat-utilitaire", 3, now - 30 * MINUTE, now + DAY, "CONFIRMED");
        // coming
        reservation("R201", "jean.dupont", "AB-201-CD", "st-montparnasse", "cat-berline", 7, now + DAY, now + DAY + 3 * HOUR, "CONFIRMED");
        reservation("R202", "jean.dupont", "AB-202-CD", "st-bastille", "cat-citadine", 5, now + 3 * DAY, now + 3 * DAY + HOUR, "PENDING");
        reservation("R203", "jean.dupont", "AB-203-CD", "st-gare-de-lyon", "cat-utilitaire", 9, now + 2 * HOUR, now + 5 * HOUR, "CONFIRMED");
        // past, one of them cancelled
        reservation("R301", "jean.dupont", "AB-301-CD", "st-bastille", "cat-citadine", 5, now - 2 * DAY, now - 2 * DAY + 2 * HOUR, "FINISHED");
        reservation("R302", "jean.dupont", "AB-302-CD", "st-montparnasse", "cat-berline", 7, now - 3 * DAY, now - 3 * DAY + HOUR, "CANCELLED");
        reservation("R303", "jean.dupont", "AB-303-CD", "st-gare-de-lyon", "cat-utilitaire", 3, now - 5 * DAY, now - 5 * DAY + 4 * HOUR, "FINISHED");
        reservation("R304", "jean.dupont", "AB-304-CD", "st-bastille", "cat-citadine", 5, now - 8 * DAY, now - 8 * DAY + HOUR, "FINISHED");
        reservation("R305", "jean.dupont", "AB-305-CD", "st-montparnasse", "cat-berline", 9, now - 10 * DAY, now - 10 * DAY + 2 * HOUR, "FINISHED");
        reservation("R306", "jean.dupont", "AB-306-CD", "st-bastille", "cat-citadine", 5, now - 12 * DAY, now - 12 * DAY + HOUR, "FINISHED");
        reservation("R307", "jean.dupont", "AB-307-CD", "st-gare-de-lyon", "cat-utilitaire", 3, now - 20 * DAY, now - 20 * DAY + HOUR, "FINISHED");
        reservation("R401", "marie.martin", "EF-401-GH", "st-part-dieu", "cat-utilitaire", 3, now + 2 * DAY, now + 2 * DAY + 2 * HOUR, "CONFIRMED");
    }

    private void user(String login, String password, String name, String city, String stationId, String categoryId) {
        users.put(login, new User(login, password, name, city, stationId, categoryId));
    }

    private void station(String city, String id, String name) {
        stations.computeIfAbsent(city, c -> new LinkedHashMap<>()).put(id, name);
    }

    private void reservation(String id, String owner, String plate, String stationId, String categoryId, int seats,
                             long start, long end, String status) {
        reservations.put(id, new Reservation(id, owner, plate, stationId, categoryId, seats, start, end, status));
    }

    public static void main(String[] args) throws IOException {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"ws_baseURL\">[a-z]+://[^:/]+:(\\d+)").matcher(strings);
            if (!m.find()) {
                throw new IllegalStateException("No port in ws_baseURL; give one: java stubs/server/BookingServer.java PORT");
            }
            port = Integer.parseInt(m.group(1));
        }
        new BookingServer().start(port);
        System.out.println("Booking server listening on http://127.0.0.1:" + port + "/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // ------------------------------------------------------------------ dispatch

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath();
            String login = sessions.get(cookie(exchange, "SESSION"));
            User user = login == null ? null : users.get(login);

            if (path.equals("/api/login")) {
                login(exchange, params);
            } else if (path.equals("/forgotten-password")) {
                html(exchange, 200, "Mot de passe oublié", "<p>Saisissez votre identifiant : un lien pour changer "
                        + "votre mot de passe vous sera envoyé.</p><form><input name=\"login\"/><button>Envoyer</button></form>"
                        + "<p><a href=\"http://login/\">Retour à la connexion</a></p>");
            } else if (path.equals("/search")) {
                search(exchange, params);
            } else if (user == null) {
                if (path.startsWith("/api/")) {
                    json(exchange, 401, error("NOT_AUTHENTICATED", "SESSION_REQUIRED"));
                } else {
                    html(exchange, 401, "Session expirée", "<p><a href=\"http://login/\">Se connecter</a></p>");
                }
            } else if (path.equals("/api/logout")) {
                sessions.remove(cookie(exchange, "SESSION"));
                json(exchange, 200, "{\"status\":true}");
            } else if (path.equals("/api/preferences")) {
                json(exchange, 200, "{\"preferences\":{\"city\":" + q(user.city) + ",\"stationId\":" + q(user.stationId)
                        + ",\"vehicleCategoryId\":" + q(user.categoryId) + "}}");
            } else if (path.equals("/api/stations")) {
                json(exchange, 200, stationsJson());
            } else if (path.equals("/api/bookings")) {
                json(exchange, 200, bookingsJson(user));
            } else if (path.equals("/api/cancel")) {
                cancel(exchange, user, params);
            } else if (path.equals("/api/ticket")) {
                ticket(exchange, user, params);
            } else if (path.equals("/profile")) {
                html(exchange, 200, "Mon profil", "<p>" + h(user.name) + " (" + h(user.login) + ")</p><p>Ville : "
                        + h(user.city) + "<br/>Station : " + h(stationName(user.stationId)) + "<br/>Type de véhicule : "
                        + h(categories.get(user.categoryId)) + "</p>" + HOME_LINK);
            } else if (path.startsWith("/booking/update/")) {
                bookingPage(exchange, user, path.substring("/booking/update/".length()), "Modifier la réservation");
            } else if (path.startsWith("/booking/")) {
                bookingPage(exchange, user, path.substring("/booking/".length()), "Réservation");
            } else {
                html(exchange, 404, "Page introuvable", HOME_LINK);
            }
        } catch (RuntimeException e) {
            json(exchange, 500, error("SERVER_ERROR", String.valueOf(e.getMessage())));
        }
    }

    private static final String HOME_LINK = "<p><a href=\"http://home/\">Retour à l'accueil</a></p>";

    // ------------------------------------------------------------------ services

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        User user = users.get(params.get("login"));
        if (user == null || !user.password.equals(params.get("password"))) {
            json(exchange, 200, error("AUTHENTICATION_FAILED", "INVALID_LOGIN_PASSWORD"));
            return;
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder session = new StringBuilder();
        for (byte b : bytes) {
            session.append(String.format("%02x", b));
        }
        sessions.put(session.toString(), user.login);
        exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
        json(exchange, 200, "{\"status\":true}");
    }

    private void cancel(HttpExchange exchange, User user, Map<String, String> params) throws IOException {
        Reservation r = own(user, params.get("id"));
        if (r == null || r.start <= System.currentTimeMillis() || "CANCELLED".equals(r.status)) {
            json(exchange, 200, error("CANCEL_REFUSED", "NOT_A_COMING_RESERVATION"));
            return;
        }
        r.status = "CANCELLED";
        json(exchange, 200, "{\"status\":true}");
    }

    private void ticket(HttpExchange exchange, User user, Map<String, String> params) throws IOException {
        Reservation r = own(user, params.get("id"));
        if (r == null || params.get("subject") == null) {
            json(exchange, 200, error("TICKET_REFUSED", "UNKNOWN_RESERVATION"));
            return;
        }
        r.tickets.add(new Ticket(params.get("category"), params.get("subject"), params.get("description")));
        json(exchange, 200, "{\"status\":true}");
    }

    private Reservation own(User user, String id) {
        Reservation r = id == null ? null : reservations.get(id);
        return r != null && r.owner.equals(user.login) ? r : null;
    }

    private String stationsJson() {
        StringBuilder sb = new StringBuilder("{\"stations\":{");
        String sep = "";
        for (Map.Entry<String, Map<String, String>> city : stations.entrySet()) {
            sb.append(sep).append(q(city.getKey())).append(":[");
            String sep2 = "";
            for (Map.Entry<String, String> s : city.getValue().entrySet()) {
                sb.append(sep2).append(idName(s.getKey(), s.getValue()));
                sep2 = ",";
            }
            sb.append("]");
            sep = ",";
        }
        sb.append("},\"categories\":[");
        sep = "";
        for (Map.Entry<String, String> c : categories.entrySet()) {
            sb.append(sep).append(idName(c.getKey(), c.getValue()));
            sep = ",";
        }
        return sb.append("]}").toString();
    }

    /**
     * Splits the user's reservations against now: coming ones by start, present ones, past ones
     * from the latest. A cancelled reservation will not take place, so it is listed as past.
     */
    private String bookingsJson(User user) {
        long now = System.currentTimeMillis();
        List<Reservation> futur = new ArrayList<>(), present = new ArrayList<>(), past = new ArrayList<>();
        for (Reservation r : reservations.values()) {
            if (!r.owner.equals(user.login)) {
                continue;
            }
            if ("CANCELLED".equals(r.status) || r.end <= now) {
                past.add(r);
            } else if (r.start > now) {
                futur.add(r);
            } else {
                present.add(r);
            }
        }
        futur.sort(Comparator.comparingLong(r -> r.start));
        present.sort(Comparator.comparingLong(r -> r.start));
        past.sort(Comparator.comparingLong((Reservation r) -> r.start).reversed());
        return "{\"bookings\":{\"futur\":" + list(futur) + ",\"present\":" + list(present) + ",\"past\":" + list(past) + "}}";
    }

    private String list(List<Reservation> list) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            Reservation r = list.get(i);
            String station = stationName(r.stationId);
            sb.append(i == 0 ? "" : ",")
                    .append("{\"id\":").append(q(r.id))
                    .append(",\"licensePlate\":").append(q(r.licensePlate))
                    .append(",\"modelId\":").append(q("M" + r.seats))
                    .append(",\"period\":{\"start\":{\"date\":").append(q(format(r.start)))
                    .append("},\"end\":{\"date\":").append(q(format(r.end))).append("}}")
                    .append(",\"startStation\":").append(q(station))
                    .append(",\"destination\":").append(q(station))
                    .append(",\"status\":").append(q(r.status))
                    .append(",\"modelCar\":{\"seats\":").append(r.seats).append("}")
                    .append(",\"category\":").append(idName(r.categoryId, categories.get(r.categoryId)))
                    .append(",\"modelStation\":").append(idName(r.stationId, station))
                    .append(",\"duration\":").append(q(String.valueOf((r.end - r.start) / MINUTE)))
                    .append("}");
        }
        return sb.append("]").toString();
    }

    // ------------------------------------------------------------------ pages

    private void bookingPage(HttpExchange exchange, User user, String id, String title) throws IOException {
        Reservation r = own(user, id);
        if (r == null) {
            html(exchange, 404, "Réservation introuvable", HOME_LINK);
            return;
        }
        StringBuilder body = new StringBuilder("<p>Réservation " + h(r.id) + " (" + h(r.status) + ")<br/>Station : "
                + h(stationName(r.stationId)) + "<br/>Du " + format(r.start) + " au " + format(r.end)
                + "<br/>Véhicule : " + h(categories.get(r.categoryId)) + ", " + r.seats + " places, "
                + h(r.licensePlate) + "</p>");
        for (Ticket t : r.tickets) {
            body.append("<p>Signalement : ").append(h(t.subject)).append(" [").append(h(t.category)).append("] ")
                    .append(h(t.description == null ? "" : t.description)).append("</p>");
        }
        html(exchange, 200, title, body.append(HOME_LINK).toString());
    }

    private void search(HttpExchange exchange, Map<String, String> params) throws IOException {
        html(exchange, 200, "Résultats de la recherche", "<p>Station : " + h(stationName(params.get("station")))
                + "<br/>Date : " + h(params.get("date")) + "<br/>Heure : " + h(params.get("hour"))
                + "<br/>Durée : " + h(params.get("duration")) + " min<br/>Type de véhicule : "
                + h(categories.get(params.get("type"))) + "</p>" + HOME_LINK);
    }

    private String stationName(String id) {
        for (Map<String, String> city : stations.values()) {
            if (city.containsKey(id)) {
                return city.get(id);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body);
    }

    private static void html(HttpExchange exchange, int status, String title, String body) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + h(title) + "</title></head><body><h1>" + h(title) + "</h1>" + body + "</body></html>");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String error, String message) {
        return "{\"status\":false,\"error\":" + q(error) + ",\"message\":" + q(message) + "}";
    }

    private static String idName(String id, String name) {
        return "{\"id\":" + q(id) + ",\"name\":" + q(name) + "}";
    }

    private static String format(long time) {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(time));
    }

    /** A JSON string literal, or null. */
    private static String q(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** HTML-escaped text. */
    private static String h(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
