// Stand-in for the Facebook ads SDK (not the SDK): what every ad is.
package com.facebook.ads;

public interface Ad {
}
