// Stand-in for the Facebook ads SDK (not the SDK): banner sizes.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
