// Stand-in for ExoMedia's listener (own replacement, not the library).
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
