// Stand-in for the app store's in-app review service (not served here): the flow completes at once
// and shows nothing.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(null);
    }
}
