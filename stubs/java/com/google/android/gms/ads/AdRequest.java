// Stand-in for Google Mobile Ads (not the SDK): a request that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    // The code these stand-ins answer every load with.
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
