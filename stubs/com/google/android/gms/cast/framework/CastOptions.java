// Stand-in for the Cast framework (not served here): the app's cast settings, handed over by the
// options provider that the manifest names.
package com.google.android.gms.cast.framework;

public class CastOptions {
    private String receiverApplicationId;

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    /**
     * Holds only the receiver ID; the SDK's options carry many more settings.
     */
    public static class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            options.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
