/*
 * Declares resume and pause hooks that a page implements to follow its host's lifecycle.
 */
package com.caldano.passcode.lock.screen.pin;

public interface PausablePage {
    public void onResume();

    public void onPause();
}
