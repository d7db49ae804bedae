/*
 * Startup screen that refreshes the local database before the app proper opens. It shows a status
 * line, and a DownloadAsyncTask then fetches this app's gzipped database archive into app file
 * storage. On success the archive is verified, then unpacked over gla.db in the databases
 * directory. After the download finishes, successful or not, onPostExecute moves on to
 * ChannelActivity, so a failed update leaves whatever gla.db was already there.
 */
package com.galviza.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class SplashActivity extends Activity {
    private TextView mTextView;

    /**
     * A single centred text view serves as the whole layout and shows status messages.
     */
    private TextView getTextView() {
        // lazy load
        if(mTextView == null) {
            mTextView = new TextView(this);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setTextSize(20);
        }
        return mTextView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getTextView());
        // Called after setContentView so the status text is visible while the download runs.
        updateDatabase();
    }

    private void startChannelActivity () {
        Intent intent = new Intent(this, ChannelActivity.class);
        startActivity(intent);
        // Finishing removes the splash screen from the back stack.
        finish();
    }

    private void updateDatabase() {
        Resources resources = getResources();
        String slug = resources.getString(R.string.app_slug);
        // Example: for slug "demo" the URL is the client's base URL followed by "demo/gla.db.gz".
        String updateURL = String.format("%s%s/gla.db.gz", CouponBookClient.getBaseUrl(), slug);
        final File fileToWriteTo = getFileStreamPath("gla.db.gz");
        final File databasePath = getDatabasePath("gla.db");
        DownloadAsyncTask downloader;

        getTextView().setText("Checking for updates.");

        if (!databasePath.exists()) {
            // The databases directory may not exist before any database has been opened, and
            // FileOutputStream cannot create missing parent directories.
            databasePath.getParentFile().mkdirs();
        }

        downloader = new DownloadAsyncTask(this) {
            @Override
            protected void onPostExecute(Integer status) {
                super.onPostExecute(status);

                if (status == STATUS_SUCCESS) {
                    try {
                        // The archive is read to its end once, where its length and checksum
                        // are checked, so a bad or unreadable one fails before gla.db is touched.
                        try (FileInputStream checked = new FileInputStream(fileToWriteTo);
                                GZIPInputStream check = new GZIPInputStream(checked)) {
                            byte[] checkBuffer = new byte[1024];
                            while (check.read(checkBuffer) != -1) {
                            }
                        }
                        // Opening the stream truncates gla.db at once, which is why the full check
                        // pass above has to come first.
                        FileOutputStream os = new FileOutputStream(databasePath);
                        FileInputStream is = new FileInputStream(fileToWriteTo);
                        GZIPInputStream gz = new GZIPInputStream(is);
                        byte[] buffer = new byte[1024];
                        int length;

                        while((length = gz.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                        }

                        gz.close();
                        is.close();
                        os.flush();
                        os.close();

                        Toast.makeText(SplashActivity.this, "Database updated.", Toast.LENGTH_SHORT).show();
                    } catch(FileNotFoundException e) {
                        Log.w("GLA", e);
                        fileToWriteTo.delete();
                    } catch(IOException e) {
                        Log.w("GLA", e);
                        // Dropped, so that the next start fetches the archive whole, not a 304.
                        fileToWriteTo.delete();
                    }
                }

                // Reached for every status, so the app always continues past the splash screen.
                startChannelActivity();
            }

        };
        // The task receives the source URL and the destination file path; onPostExecute then runs
        // on the UI thread.
        downloader.execute(updateURL, fileToWriteTo.getPath());
    }

}
