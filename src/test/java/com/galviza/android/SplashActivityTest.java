/*
 * Checks the launcher's database update against a real loopback ChannelServer. Each test starts
 * with a served database whose channel is titled 'Served' and the server's address in the
 * channel.url property. The app's own database is built with a channel titled 'Old'. launch() runs
 * the launcher until it finishes and checks that it starts ChannelActivity; results are read from
 * the toast, the server's log and sql().
 */
package com.galviza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import channelserver.ChannelServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends Fixture {
    private File mServed;
    private ChannelServer mServer;

    @Before
    public void serve() throws Exception {
        mServed = File.createTempFile("served", ".db");
        ChannelServer.buildDatabase(mServed, "INSERT INTO channel (title) VALUES ('Served');");
        // With no files folder, any path other than the database, book and activation ones is
        // answered 404.
        mServer = new ChannelServer("demo", mServed, null);
        System.setProperty("channel.url", mServer.getUrl());
        build("INSERT INTO channel (title) VALUES ('Old');");
    }

    @After
    public void stop() {
        mServer.stop();
        mServed.delete();
        // Cleared so that no later test reaches this stopped server.
        System.clearProperty("channel.url");
    }

    /** Starts the launcher and waits until it hands on to the home screen. */
    private static SplashActivity launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(splash::isFinishing);
        assertEquals(ChannelActivity.class.getName(), next(splash).getComponent().getClassName());
        return splash;
    }

    private static String sql(String sql) {
        // Each call opens a fresh connection and closes it in finally; flags 0 opens the file
        // read-write, which the UPDATE in the 304 test needs.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database().getPath(), null, 0);
        try {
            return DatabaseUtils.stringForQuery(db, sql, null);
        } finally {
            db.close();
        }
    }

    @Test
    public void updateReplacesDatabaseThenOpensHome() throws Exception {
        launch();
        assertEquals("Database updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Served", sql("SELECT title FROM channel"));
    }

    @Test
    public void nextStartIsAnswered304AndKeepsDatabase() throws Exception {
        launch();
        // RETURNING gives stringForQuery a row to read; a plain UPDATE returns none, and
        // stringForQuery would throw.
        sql("UPDATE channel SET title = 'Kept' RETURNING title");
        ShadowToast.reset();
        launch();
        // Index 0 holds the first launch's 200; ChannelServer answers 304 only when the request
        // carries an If-Modified-Since date that is not older.
        assertEquals("GET /demo/gla.db.gz 304", mServer.getLog().get(1));
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Kept", sql("SELECT title FROM channel"));
    }

    @Test
    public void badArchiveOrBrokenDownloadKeepsDatabaseAndNextStartFetchesItWhole() throws Exception {
        HttpServer bad = serve("not gzip", 8);
        launch();
        assertEquals("Old", sql("SELECT title FROM channel"));
        bad.stop(0);
        bad = serve("not gzip", 1000);
        launch();
        bad.stop(0);
        assertNull(ShadowToast.getLatestToast());
        // Back to the real server, whose first logged answer must be a full 200 rather than a 304.
        System.setProperty("channel.url", mServer.getUrl());
        launch();
        assertEquals("GET /demo/gla.db.gz 200", mServer.getLog().get(0));
        assertEquals("Served", sql("SELECT title FROM channel"));
    }

    @Test
    public void unreachableServerStillOpensHomeWithOldDatabase() throws Exception {
        mServer.stop();
        launch();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Old", sql("SELECT title FROM channel"));
    }
}
