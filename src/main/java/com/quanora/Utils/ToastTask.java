/*
 * Shows a toast with the first string passed to execute, using the given duration or
 * Toast.LENGTH_LONG by default. doInBackground only stores that string on the worker thread.
 * onPostExecute then builds and shows the toast on the main thread.
 */
package com.quanora.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class ToastTask extends AsyncTask<String, Void, Boolean> {
    private Context context;
    private String message;
    private int toastDuration;

    public ToastTask(Context context) {
        this.context = context;
        this.toastDuration = Toast.LENGTH_LONG;
        message = "";
    }

    public ToastTask(Context context, int toastDuration) {
        this.context = context;
        this.toastDuration = toastDuration;
        message = "";
    }

    @Override
    protected Boolean doInBackground(String... stringIds) {
        // At least one argument is required; execute() with none throws
        // ArrayIndexOutOfBoundsException inside the task.
        message = stringIds[0];
        return true;
    }

    @Override
    protected void onPostExecute(Boolean asyncResult) {
        final Toast toast = Toast.makeText(context, message, toastDuration);
        toast.show();
    }
}
