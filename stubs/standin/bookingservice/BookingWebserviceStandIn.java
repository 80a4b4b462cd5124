// Stand-in for the taxi operator's SOAP 1.1 booking webservice (namespace http://auriga.co.uk/):
// accounts and cookie sessions, a device ban list, bookings kept in memory, and operator commands
// (as public methods and as lines on stdin). JDK only, so it runs with plain `java`.
package standin.bookingservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BookingWebserviceStandIn {

    static final String NS = "http://auriga.co.uk/";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String USER_EXCEPTION = "soapenv:Server.userException";
    static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** A SOAP fault to answer with (HTTP 500). */
    static final class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class StoredBooking {
        final String id;
        final String jobNumber;
        String status = "BOOKED";
        Element details; // the Booking element as the client sent it
        String vehicle; // <vehicle> XML once despatched
        Instant lastUpdate = Instant.now();

        StoredBooking(String id, String jobNumber) {
            this.id = id;
            this.jobNumber = jobNumber;
        }
    }

    private final Map<String, String[]> accounts = new HashMap<>(); // user -> {password, partner}
    private final Set<String> sessions = new HashSet<>();
    private final Set<String> banned = new HashSet<>();
    private final Map<String, StoredBooking> bookings = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int bookingCount;
    private boolean busy;
    private String lastLoginUser;
    private HttpServer server;

    public BookingWebserviceStandIn() {
        accounts.put("taxiapp", new String[] {"prodpass", "NORVIREL"});
        accounts.put("taxitest", new String[] {"testpass", "NORVIREL-TEST"});
    }

    // ---------------- server life cycle ----------------

    /** Listens on the loopback address only; port 0 picks a free port. Returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------- operator commands ----------------

    public synchronized void despatch(String bookingId, double lat, double lon, String vehicleDescription,
            String driverDescription) {
        StoredBooking b = find(bookingId);
        b.status = "DESPATCHED";
        b.vehicle = tag("vehicle", tag("position", text("latitude", String.valueOf(lat))
                + text("longitude", String.valueOf(lon)))
                + text("vehicleDescription", vehicleDescription) + text("driverDescription", driverDescription));
        b.lastUpdate = Instant.now();
    }

    public synchronized void done(String bookingId) {
        StoredBooking b = find(bookingId);
        b.status = "DONE";
        b.lastUpdate = Instant.now();
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    public synchronized void ban(String entityId) {
        banned.add(entityId);
    }

    /** Forgets every session, as if the server had lost them. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** One line per booking: id, job number, status, pickup time, passenger, vehicle. */
    public synchronized String list() {
        StringBuilder out = new StringBuilder();
        for (StoredBooking b : bookings.values()) {
            Element passenger = child(b.details, "passenger");
            out.append(b.id).append(" job ").append(b.jobNumber).append(' ').append(b.status)
                    .append(" pickup ").append(text(b.details, "pickupDateTime"))
                    .append(" passenger ").append(passenger == null ? null : text(passenger, "name"));
            if ("DESPATCHED".equals(b.status)) {
                out.append(" vehicle ").append(b.vehicle);
            }
            out.append('\n');
        }
        return out.length() == 0 ? "no bookings" : out.toString().trim();
    }

    public synchronized String getLastLoginUser() {
        return lastLoginUser;
    }

    /**
     * Runs one operator command line and returns what to print: despatch ID LAT LON VEHICLE TEXT
     * (text after a "/" is the driver), done ID, busy on|off, ban ENTITYID, expire, list.
     */
    public String command(String line) {
        String[] w = line.trim().split("\\s+", 5);
        switch (w[0]) {
        case "despatch":
            if (w.length < 4) {
                return "usage: despatch <bookingId> <lat> <lon> <vehicle text... [/ driver]>";
            }
            String vehicle = w.length > 4 ? w[4] : "";
            int slash = vehicle.indexOf('/');
            despatch(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                    (slash < 0 ? vehicle : vehicle.substring(0, slash)).trim(),
                    slash < 0 ? null : vehicle.substring(slash + 1).trim());
            return w[1] + " DESPATCHED";
        case "done":
            done(w[1]);
            return w[1] + " DONE";
        case "busy":
            setBusy("on".equals(w[1]));
            return "busy " + ("on".equals(w[1]) ? "on" : "off");
        case "ban":
            ban(w[1]);
            return "banned " + w[1];
        case "expire":
            expireSessions();
            return "all sessions expired";
        case "list":
            return list();
        case "":
            return "";
        default:
            return "commands: despatch <id> <lat> <lon> <vehicle [/ driver]>, done <id>, busy on|off, ban <entityId>, expire, list";
        }
    }

    private StoredBooking find(String bookingId) {
        StoredBooking b = bookings.get(bookingId);
        if (b == null) {
            throw new IllegalArgumentException("no booking " + bookingId);
        }
        return b;
    }

    // ---------------- HTTP / SOAP ----------------

    private void handle(HttpExchange exchange) throws IOException {
        int httpCode = 200;
        String body;
        try {
            Element operation = readOperation(exchange);
            String answer;
            synchronized (this) {
                answer = dispatch(operation.getLocalName(), operation, exchange);
            }
            body = "<" + operation.getLocalName() + "Response xmlns=\"" + NS + "\">" + answer + "</"
                    + operation.getLocalName() + "Response>";
        } catch (Fault f) {
            httpCode = 500;
            body = faultXml(f.code, f.getMessage());
        } catch (Exception e) {
            httpCode = 500;
            body = faultXml("soapenv:Client", "Bad request: " + e);
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV
                + "\" xmlns:xsi=\"" + XSI + "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(httpCode, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String faultXml(String code, String message) {
        return "<soapenv:Fault>" + text("faultcode", code) + text("faultstring", message) + "</soapenv:Fault>";
    }

    /** The first element inside soap:Body of the request. */
    private static Element readOperation(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document;
        try {
            document = factory.newDocumentBuilder().parse(exchange.getRequestBody());
        } catch (org.xml.sax.SAXException e) {
            throw new Fault("soapenv:Client", "Request is not XML: " + e.getMessage());
        }
        Element envelope = document.getDocumentElement();
        Element body = ENV.equals(envelope.getNamespaceURI()) && "Envelope".equals(envelope.getLocalName())
                ? child(envelope, "Body") : null;
        Element operation = body == null ? null : firstChild(body);
        if (operation == null) {
            throw new Fault("soapenv:Client", "Request is not a SOAP 1.1 envelope with a body");
        }
        return operation;
    }

    private String dispatch(String name, Element op, HttpExchange exchange) throws Fault {
        String entityId = exchange.getRequestHeaders().getFirst("entityId");
        if (entityId != null && banned.contains(entityId)) {
            throw new Fault(USER_EXCEPTION, "Your Device is on Ban List!");
        }
        String session = sessionOf(exchange.getRequestHeaders().get("Cookie"));
        switch (name) {
        case "Login":
            return login(op, exchange);
        case "Logout":
            sessions.remove(session);
            return "";
        case "Book": case "GetStatus": case "GetStatusExtended": case "FindStatusExtended":
        case "Cancel": case "GetBooking": case "Update":
            break;
        default:
            throw new Fault("soapenv:Server", "Operation " + name + " is not supported");
        }
        if (session == null || !sessions.contains(session)) {
            throw new Fault(USER_EXCEPTION, "SESSION INVALID");
        }
        String bookingId = text(op, "bookingId");
        switch (name) {
        case "Book":
            return book(op);
        case "GetStatus":
            return text("GetStatusResult", bookings.containsKey(bookingId) ? bookings.get(bookingId).status : "UNKNOWN");
        case "GetStatusExtended":
            return tag("GetStatusExtendedResult", statusExtended(bookingId, bookings.get(bookingId)));
        case "FindStatusExtended":
            return findStatusExtended(op);
        case "Cancel":
            return cancel(bookingId);
        case "GetBooking":
            return tag("GetBookingResult", bookingXml(stored(bookingId)));
        default:
            return update(bookingId, op);
        }
    }

    private static String sessionOf(List<String> cookies) {
        if (cookies != null) {
            for (String cookie : cookies) {
                int at = cookie.indexOf("SESSIONID=");
                if (at >= 0) {
                    String rest = cookie.substring(at + "SESSIONID=".length());
                    int end = rest.indexOf(';');
                    return (end < 0 ? rest : rest.substring(0, end)).trim();
                }
            }
        }
        return null;
    }

    private StoredBooking stored(String bookingId) throws Fault {
        StoredBooking b = bookings.get(bookingId);
        if (b == null) {
            throw new Fault("soapenv:Server", "BOOKING NOT FOUND");
        }
        return b;
    }

    // ---------------- operations ----------------

    private String login(Element op, HttpExchange exchange) {
        String user = text(op, "userName");
        String[] account = accounts.get(user);
        boolean ok = account != null && account[0].equals(text(op, "userPassword"))
                && account[1].equals(text(op, "userPartner"));
        if (ok) {
            String session = new BigInteger(128, random).toString(16);
            sessions.add(session);
            lastLoginUser = user;
            exchange.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + session + "; Path=/");
        }
        return text("LoginResult", String.valueOf(ok));
    }

    private String book(Element op) throws Fault {
        Element booking = required(op, "newBooking");
        String refusal = busy ? error(1, "No vehicle available at the moment, please try again later")
                : checkPickup(booking);
        if (refusal != null) {
            return tag("BookingResult", text("success", "false") + refusal);
        }
        pickupOf(booking);
        bookingCount++;
        StoredBooking b = new StoredBooking("BK" + bookingCount, String.valueOf(1000 + bookingCount));
        b.details = booking;
        bookings.put(b.id, b);
        return tag("BookingResult", text("success", "true") + information(b));
    }

    private String update(String bookingId, Element op) throws Fault {
        StoredBooking b = stored(bookingId);
        Element booking = required(op, "modifiedBooking");
        String refusal = "DONE".equals(b.status) || "CANCELLED".equals(b.status)
                ? error(5, "Booking is " + b.status + " and can no longer be changed")
                : checkPickup(booking);
        if (refusal != null) {
            return tag("UpdateResult", text("success", "false") + refusal);
        }
        pickupOf(booking);
        b.details = booking;
        b.lastUpdate = Instant.now();
        return tag("UpdateResult", text("success", "true") + information(b));
    }

    private String cancel(String bookingId) throws Fault {
        StoredBooking b = stored(bookingId);
        if ("BOOKED".equals(b.status) || "DESPATCHED".equals(b.status)) {
            b.status = "CANCELLED";
            b.lastUpdate = Instant.now();
        }
        return text("CancelResult", b.status);
    }

    private String findStatusExtended(Element op) throws Fault {
        Instant start = instant(text(op, "start"), "start");
        Instant finish = instant(text(op, "finish"), "finish");
        Set<String> statuses = new HashSet<>();
        Element filter = child(op, "bookingStatus");
        for (Node n = filter == null ? null : filter.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                statuses.add(n.getTextContent().trim());
            }
        }
        String offsetText = text(op, "offset");
        int skip = offsetText == null || offsetText.isEmpty() ? 0 : Integer.parseInt(offsetText);
        StringBuilder out = new StringBuilder();
        for (StoredBooking b : bookings.values()) {
            Instant pickup = pickupOf(b.details);
            if (pickup.isBefore(start) || pickup.isAfter(finish)
                    || (!statuses.isEmpty() && !statuses.contains(b.status)) || skip-- > 0) {
                continue;
            }
            out.append(tag("BookingStatusExtended", statusExtended(b.id, b)));
        }
        return out.toString();
    }

    // ---------------- XML pieces ----------------

    private static String statusExtended(String bookingId, StoredBooking b) {
        return text("id", bookingId) + text("status", b == null ? "UNKNOWN" : b.status)
                + (b != null && "DESPATCHED".equals(b.status) ? b.vehicle : "")
                + text("lastUpdateTime", ISO.format(b == null ? Instant.now() : b.lastUpdate));
    }

    private static String information(StoredBooking b) {
        return tag("information", text("id", b.id) + text("jobNumber", b.jobNumber) + text("status", b.status));
    }

    private static String error(int code, String message) {
        return tag("error", text("code", String.valueOf(code)) + text("message", message));
    }

    /** The stored booking: id, jobNumber, status, the client's other elements, then the vehicle. */
    private static String bookingXml(StoredBooking b) {
        StringBuilder out = new StringBuilder(text("id", b.id) + text("jobNumber", b.jobNumber) + text("status", b.status));
        for (Node n = b.details.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && !Set.of("id", "jobNumber", "status", "vehicle").contains(n.getLocalName())) {
                writeNode(out, n);
            }
        }
        if ("DESPATCHED".equals(b.status)) {
            out.append(b.vehicle);
        }
        return out.toString();
    }

    private static void writeNode(StringBuilder out, Node node) {
        if (!(node instanceof Element)) {
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                out.append(escape(node.getNodeValue()));
            }
            return;
        }
        String name = node.getLocalName();
        if (isNil((Element) node)) {
            out.append('<').append(name).append(" xsi:nil=\"true\"/>");
            return;
        }
        out.append('<').append(name).append('>');
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            writeNode(out, n);
        }
        out.append("</").append(name).append('>');
    }

    /** Pickup (first address) needs a street name or a post code; else the code 7 error. */
    private static String checkPickup(Element booking) {
        Element addresses = child(booking, "addresses");
        Element pickup = addresses == null ? null : firstChild(addresses);
        boolean missing = pickup == null || isNil(pickup)
                || (isBlank(text(pickup, "streetName")) && isBlank(text(pickup, "postCode")));
        return missing ? error(7, "Pickup address needs a street name or a post code") : null;
    }

    private static Instant pickupOf(Element booking) throws Fault {
        return instant(text(booking, "pickupDateTime"), "pickupDateTime");
    }

    private static Instant instant(String text, String what) throws Fault {
        if (isBlank(text)) {
            throw new Fault("soapenv:Client", what + " missing");
        }
        return OffsetDateTime.parse(text).toInstant();
    }

    private static Element required(Element parent, String name) throws Fault {
        Element e = child(parent, name);
        if (e == null) {
            throw new Fault("soapenv:Client", name + " missing");
        }
        return e;
    }

    /** The first child element with that local name, or null (also for xsi:nil="true"). */
    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) {
                return isNil((Element) n) ? null : (Element) n;
            }
        }
        return null;
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Trimmed text of a child element, or null when it is missing or nil. */
    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }

    private static boolean isNil(Element e) {
        return "true".equals(e.getAttributeNS(XSI, "nil"));
    }

    private static boolean isBlank(String s) {
        return s == null || s.isEmpty();
    }

    private static String tag(String name, String innerXml) {
        return "<" + name + ">" + innerXml + "</" + name + ">";
    }

    /** A text element; null text leaves the element out. */
    private static String text(String name, String value) {
        return value == null ? "" : tag(name, escape(value));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------- program ----------------

    public static void main(String[] args) throws IOException {
        BookingWebserviceStandIn service = new BookingWebserviceStandIn();
        int port = 8089;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[++i]);
            } else if ("--ban".equals(args[i])) {
                service.ban(args[++i]);
            } else {
                System.err.println("usage: BookingWebserviceStandIn [--port N] [--ban entityId]...");
                System.exit(2);
            }
        }
        service.start(port);
        System.out.println("Booking webservice stand-in listening on http://localhost:" + service.getPort() + "/");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            try {
                String out = service.command(line);
                if (!out.isEmpty()) {
                    System.out.println(out);
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }
}
