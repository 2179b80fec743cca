/*
 * Helpers shared by the Robolectric tests. startServer binds an HttpServer to the loopback on a
 * free port, serves files from stubs/remind-server, and points Constant.DEBUG_SERVER_URL at its
 * push.json with the debug server flag on. runJob starts ReminderJobService and pumps the main
 * looper through idleUntil until the job reports it is finished. trackerRows reads the AppDatabase
 * singleton, which reset closes and clears along with the server and the static flags. Those
 * statics outlive each test's application, so reset must run between tests.
 */
package com.android.remindmessage;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.android.remindmessage.constants.Constant;
import com.android.remindmessage.database.AppDatabase;
import com.android.remindmessage.log.CS;
import com.android.remindmessage.service.ReminderJobService;
import com.android.remindmessage.view.dialog.DownloadMainDialog;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Test helpers: state reset, the reminder server stand-in served in the JVM, job runs. */
public class TestSupport {

    /**
     * Null until startServer runs, and null again after reset stops it.
     */
    public static HttpServer server;
    public static String base;

    /** Serves stubs/remind-server on the loopback, its icon link pointed at this server. */
    public static void startServer() throws Exception {
        // Port 0 makes the system pick a free port, so repeated runs never collide; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The port can only be read after the bind above.
        base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            // The request path is resolved under stubs/remind-server, relative to the working
            // directory, so "/push.json" reads stubs/remind-server/push.json.
            File file = new File("stubs/remind-server", exchange.getRequestURI().getPath());
            // A missing file or a directory gives an empty body.
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            if (file.getName().endsWith(".json")) {
                body = new String(body, "UTF-8").replace("http://localhost:8000", base).getBytes("UTF-8");
            }
            // A length of -1 tells HttpServer there is no body; anything that is not a regular
            // file gets 404.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Set after start, so the URL always names a listening server.
        Constant.DEBUG_SERVER_URL = base + "/push.json";
        CS.setDebugServer(true);
    }

    /** Clears what lives across Robolectric's test applications. */
    public static void reset() throws Exception {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        // Reflection reaches the private static singleton, which would otherwise keep a database
        // opened by an earlier test's application; it is closed before it is cleared.
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((AppDatabase) instance.get(null)).close();
            instance.set(null, null);
        }
        // Static flags are put back so that one test's dialog or debug state cannot leak into the
        // next.
        Constant.sDownloadDialogShow = false;
        CS.setDebugServer(false);
        CS.setDebugLog(false);
    }

    /** Runs the main looper until the condition holds, as background threads post to it. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives background work 10 seconds in all.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything posted so far; the condition is checked only afterwards, so work
            // that idling posts counts.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails only after one more check has run past the deadline.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep lets background threads post more work before the next idle.
            Thread.sleep(10);
        }
    }

    /** Runs the reminder job as the system would and gives the dialog shown last. */
    public static DownloadMainDialog runJob() throws Exception {
        // setupService creates the service and calls onCreate, as the system would.
        final ReminderJobService service = Robolectric.setupService(ReminderJobService.class);
        // The job gets null parameters.
        service.onStartJob(null);
        // The job is done only once the shadow records its finish call.
        idleUntil(() -> shadowOf(service).getIsJobFinished());
        // The cast fails if the last dialog shown was of another type.
        return (DownloadMainDialog) ShadowDialog.getLatestDialog();
    }

    /** The saved tracking rows as "pushId:eventId", oldest first. */
    public static String trackerRows() {
        // Uses the same singleton that reset closes, so rows never carry over from earlier tests.
        Cursor cursor = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT push_id, event_id FROM " + AppDatabase.TABLE_TRACKER + " ORDER BY _id", null);
        StringBuilder rows = new StringBuilder();
        // Rows (5,"a") and (5,"b") give "5:a 5:b"; an empty table gives "".
        while (cursor.moveToNext()) {
            rows.append(cursor.getInt(0)).append(':').append(cursor.getString(1)).append(' ');
        }
        cursor.close();
        return rows.toString().trim();
    }
}
