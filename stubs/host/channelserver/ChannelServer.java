/*
 * Stand-in for the channel server, which can't be reached here: a small real HTTP server on
 * loopback. It serves a channel's database gzipped (with Last-Modified, and 304 when the client's
 * copy is not older), registers coupon books, records coupon activations, and serves the files of
 * a folder (the images that the channel's URLs name).
 */
package channelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class ChannelServer {
    private static final Pattern ACTIVATE = Pattern.compile("/book/(\\d+)/item/([^/]+)/activate/");

    private final HttpServer mServer;
    private final String mSlug;
    private final File mDatabase;
    private final File mFiles;
    private final AtomicInteger mLastBook = new AtomicInteger();
    private final List<String> mActivations = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Builds a channel database from the schema file and the given SQL, with Debian's sqlite3.
     */
    public static void buildDatabase(File database, String sql) throws IOException, InterruptedException {
        database.getParentFile().mkdirs();
        database.delete();
        String schema = new String(Files.readAllBytes(new File("src/main/sql/gla-schema.sql").toPath()),
                StandardCharsets.UTF_8);
        Process process = new ProcessBuilder("sqlite3", "-bail", database.getPath())
                .redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write((schema + "\n" + sql).getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("sqlite3 failed: " + output);
        }
    }

    /**
     * Serves database as /slug/gla.db.gz and the files of the folder files (null for none) on a
     * free loopback port.
     */
    public ChannelServer(String slug, File database, File files) throws IOException {
        mSlug = slug;
        mDatabase = database;
        mFiles = files;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The server's address, ending in a slash. */
    public String getUrl() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort() + "/";
    }

    /** "METHOD PATH STATUS" for each request answered, oldest first. */
    public List<String> getLog() {
        return mLog;
    }

    /** "BOOK/ITEM" for each coupon activation, oldest first. */
    public List<String> getActivations() {
        return mActivations;
    }

    public void stop() {
        mServer.stop(0);
    }

    private static SimpleDateFormat httpDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher activation = ACTIVATE.matcher(path);
        if (path.equals("/" + mSlug + "/gla.db.gz")) {
            sendDatabase(exchange);
        } else if (path.equals("/book/register/")) {
            send(exchange, 200, Integer.toString(mLastBook.incrementAndGet()).getBytes());
        } else if (activation.matches()) {
            mActivations.add(activation.group(1) + "/" + activation.group(2));
            send(exchange, 200, "OK".getBytes());
        } else {
            File file = mFiles == null ? null : new File(mFiles, path);
            boolean found = file != null && file.isFile() && !path.contains("..");
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes());
        }
    }

    private void sendDatabase(HttpExchange exchange) throws IOException {
        // HTTP dates have whole seconds.
        Date modified = new Date(mDatabase.lastModified() / 1000 * 1000);
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        try {
            if (since != null && !httpDateFormat().parse(since).before(modified)) {
                send(exchange, 304, null);
                return;
            }
        } catch (ParseException e) {
            // An unreadable date is ignored: the whole database is sent.
        }
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
            gzip.write(Files.readAllBytes(mDatabase.toPath()));
        }
        exchange.getResponseHeaders().set("Last-Modified", httpDateFormat().format(modified));
        send(exchange, 200, gzipped.toByteArray());
    }

    /**
     * Logs the answer, then sends it (a null body sends none): the log holds a request before its
     * client can see the answer.
     */
    private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        mLog.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}
