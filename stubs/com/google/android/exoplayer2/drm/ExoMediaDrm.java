// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// platform DRM seen by the engine: its license requests, and the provider that opens it.
package com.google.android.exoplayer2.drm;

public interface ExoMediaDrm {
    interface Provider {}

    final class KeyRequest {
        private final byte[] data;
        private final String licenseServerUrl;
        private final byte[] initData;

        public KeyRequest(byte[] data, String licenseServerUrl) {
            this(data, licenseServerUrl, null);
        }

        public KeyRequest(byte[] data, String licenseServerUrl, byte[] initData) {
            this.data = data;
            this.licenseServerUrl = licenseServerUrl;
            this.initData = initData;
        }

        public byte[] getData() {
            return data;
        }

        public String getLicenseServerUrl() {
            return licenseServerUrl;
        }

        /** The scheme data the request was made from, or null. */
        public byte[] getInitData() {
            return initData;
        }
    }
}
