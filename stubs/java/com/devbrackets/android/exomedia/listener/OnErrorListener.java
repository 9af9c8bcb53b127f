// Stand-in for ExoMedia's listener (own replacement, not the library).
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
