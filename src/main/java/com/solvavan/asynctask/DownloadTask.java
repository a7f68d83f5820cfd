/*
 * Downloads on a background thread into the folder as the song id plus the URL's suffix, copying
 * in 8192-byte chunks and publishing a whole percent when the size is known. Both listeners get
 * onComplete first. The progress listener then gets each percent with the song's details, and the
 * download listener gets the result.
 */
package com.solvavan.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.solvavan.callback.DownloadListener;
import com.solvavan.callback.ProgressListener;
import com.solvavan.model.SongInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a song's file from its URL into a folder, reporting progress; hands on (song id, title,
 * saved path), the path null when the download failed.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
    private final SongInfo song;
    private final File folder;
    private final ProgressListener progressListener;
    private final DownloadListener downloadListener;

    public DownloadTask(SongInfo song, File folder, ProgressListener progressListener, DownloadListener downloadListener) {
        this.song = song;
        this.folder = folder;
        this.progressListener = progressListener;
        this.downloadListener = downloadListener;
    }

    @Override
    protected void onPreExecute() {
        progressListener.onComplete();
        downloadListener.onComplete();
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = song.getPath();
        // The suffix starts at the last '.' unless the last '/' comes after it. For id 42,
        // ".../track.mp3" gives "42.mp3" and ".../stream/abc" gives "42abc".
        File file = new File(folder, song.getId() + url.substring(Math.max(url.lastIndexOf('.'), url.lastIndexOf('/') + 1)));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int length = connection.getContentLength();
            // Creates the folder before the output stream opens the file.
            folder.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                // The loop ends when read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // done is a long, so done * 100 cannot overflow an int past about 21 MB;
                    // 2,500,000 of 10,000,000 bytes gives 25. An unknown length (-1) sends no
                    // progress.
                    if (length > 0) publishProgress((int) (done * 100 / length));
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("DownloadTask", "download failed: " + url, e);
            // Removes a partly written file, so a failed download leaves no file behind.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressListener.onProgress(song.getId(), song.getTitle(), song.getArtistName(), values[0]);
    }

    @Override
    protected void onPostExecute(String path) {
        downloadListener.onDownloaded(song.getId(), song.getTitle(), path);
    }
}
