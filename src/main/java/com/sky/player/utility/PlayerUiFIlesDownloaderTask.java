/*
 * Downloads the file at the URL given as the first parameter into the app's private files
 * directory on a background thread. The file is named after the last segment of the URL path and
 * replaces any existing file of that name. Any failure is logged and swallowed, and doInBackground
 * always returns null, which onPostExecute then logs.
 */
package com.sky.player.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayerUiFIlesDownloaderTask extends AsyncTask<String, String, String> {
    private Context context;

    public PlayerUiFIlesDownloaderTask(Context context) {
        // The context is used only to reach its files directory from the background thread.
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        try
        {
            URL url = new URL(params[0]);

            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.connect();

            connection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream());
            connection.getContentLength();

            // The file is saved under the last segment of the URL path
            String[] split = url.getPath().split("/");
            // split drops trailing empty strings, so a path such as "/ui/assets/" still yields
            // "assets".
            String destPath = split[split.length-1];

            File outputFile = new File(context.getFilesDir(), destPath);
            if(outputFile.exists())
                outputFile.delete();

            FileOutputStream output = new FileOutputStream(outputFile);
            byte buffer[] = new byte[1024];
            int nbBytesRead = 0;
            // Copies the data in 1024-byte chunks until read reports end of stream.
            while((nbBytesRead = input.read(buffer)) > 0)
            {
                output.write(buffer, 0, nbBytesRead);
            }

            output.flush();
            output.close();
            input.close();

        }
        catch(Exception ex)
        {
            Log.e("myLog", "PlayerUiFIlesDownloaderTask exception = " + ex.getMessage());
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {

	}

	@Override
    protected void onPostExecute(String result) {
        Log.i("myLog", "PlayerUiFIlesDownloaderTask onPostExecute = " + result);
    }
}
