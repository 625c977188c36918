// Stand-in for the app store's in-app review service (not served here): the flow completes at once
// and shows nothing.
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Runs at once here, not posted to the main thread.
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }
}
