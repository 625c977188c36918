/*
 * Downloads an image in the background and saves it as a private app file. The task takes three
 * strings: the URL, the file name without extension, and the extension. The whole response is
 * buffered and decoded into a bitmap. If decoding succeeds, the bitmap is re-encoded at quality
 * 100 as PNG for ".png" and as JPEG otherwise. Errors are only logged, and the task returns
 * nothing.
 */
package com.sky.d2Go.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class ImageDownloader extends AsyncTask<String, Void, Void> {

    private Context context;

    public ImageDownloader(Context mcontext) {
        context = mcontext;
    }

    @Override
    protected Void doInBackground(String... param) {
        Bitmap bmp = null;
        URL url;
        HttpURLConnection http = null;
        InputStream stream = null;

        try {
            url = new URL(param[0]);

            // This connection is used only to be disconnected in finally; the bytes are read
            // through url.getContent().
            http = (HttpURLConnection) url.openConnection();

            stream = (InputStream) url.getContent();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            // read in chunks until the end of the stream
            byte[] chunk = new byte[8192];
            int toRead;
            // read returns -1 at end of stream, and each pass appends only the bytes actually
            // read.
            while ((toRead = stream.read(chunk, 0, chunk.length)) != -1) {
                buffer.write(chunk, 0, toRead);
            }
            byte[] data = buffer.toByteArray();
            // decodeByteArray returns null for undecodable data, which skips the save below.
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            Log.e("myLog", "Exception");
        }
        finally {
            if (http != null) {
                http.disconnect();
            }
            try {
                // stream is still null if the URL or connection failed; the resulting
                // NullPointerException falls into the generic catch.
                stream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bmp != null){
            String extension = param[2];
            FileOutputStream fo = null;
            // For example, "cover_12" and ".jpg" give "cover_12.jpg".
            String filename = param[1] + extension;
            try{
                // MODE_PRIVATE creates or overwrites the file in the app's files directory, which
                // ImageLoader reads from.
                fo = context.openFileOutput(filename, Context.MODE_PRIVATE);
                Bitmap.CompressFormat type;
                if (extension.equals(".png")) {
                    type = Bitmap.CompressFormat.PNG;
                }
                else {
                    type = Bitmap.CompressFormat.JPEG;
                }
                bmp.compress(type, 100, fo);
            }
            catch(IOException e){
                Log.d("myLog", "io exception");
                e.printStackTrace();
            }
            finally {
                try {
                    if (fo != null){
                        fo.close();
                    }
                }
                catch (IOException e){
                    Log.d("myLog", "io exception");
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
