/*
 * The app's host for the README's start: Robolectric, in place of a device. It builds the sample
 * channel (stubs/channel), serves it from the channel server stand-in on a loopback port, points the
 * app at it through the channel.url setting, and launches the manifest's launcher activity as
 * Android would; it follows each activity that the app starts, printing each screen, until the app
 * rests. It starts the app twice: the second start is a user's next one, answered 304.
 */
package channelserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        File database = File.createTempFile("sample", ".db");
        ChannelServer server = new ChannelServer("demo", database, new File("stubs/channel"));
        ChannelServer.buildDatabase(database, new String(Files.readAllBytes(
                new File("stubs/channel/sample.sql").toPath()), StandardCharsets.UTF_8)
                .replace("{server}", server.getUrl()));
        System.setProperty("channel.url", server.getUrl());
        System.out.println("Channel server stand-in at " + server.getUrl());
        try {
            for (int start = 1; start <= 2; start++) {
                System.out.println("== Start " + start);
                Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
                Activity activity = show(launch);
                // The launcher hands on once its update is done.
                for (long end = System.currentTimeMillis() + 60000;
                        !activity.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
                printToast();
                for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    activity = show(next);
                }
                System.out.println("The app rests on " + activity.getClass().getSimpleName() + ".");
                for (String request : server.getLog()) {
                    System.out.println("server: " + request);
                }
                server.getLog().clear();
            }
        } finally {
            server.stop();
            database.delete();
        }
    }

    /** Starts the activity of the intent, as Android would, and prints its screen. */
    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- " + type.getSimpleName() + ": " + activity.getTitle());
        View content = activity.findViewById(android.R.id.content);
        ListView list = findList(content);
        List<String> lines = list != null ? rows(list) : texts(content);
        for (String line : lines) {
            System.out.println("   " + line);
        }
        printToast();
        return activity;
    }

    private static void printToast() {
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    /**
     * The list's rows: the texts of each row joined by " | ", or, for a row with no text, the
     * name of its database row.
     */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            String row = String.join(" | ", texts(adapter.getView(i, null, list)));
            Object item = adapter.getItem(i);
            if (row.isEmpty() && item instanceof Cursor && ((Cursor) item).getColumnIndex("name") >= 0) {
                row = ((Cursor) item).getString(((Cursor) item).getColumnIndex("name"));
            }
            rows.add(row);
        }
        return rows;
    }

    /** The first list in the view, or null. */
    public static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The texts of the visible text views in the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
