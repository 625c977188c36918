// Stand-in for the app store's in-app review service (not served here): the flow completes at once
// and shows nothing.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
