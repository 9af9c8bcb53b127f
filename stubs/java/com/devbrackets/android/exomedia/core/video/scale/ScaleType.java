// Stand-in for ExoMedia's scale types (own replacement, not the library); only the one used.
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    FIT_CENTER
}
