// Stand-in for the app store's in-app review service (not served here): the flow completes at once
// and shows nothing.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
