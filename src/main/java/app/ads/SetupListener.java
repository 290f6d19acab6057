/*
 * Declares one no-argument callback, onSetupFinished.
 */
package app.ads;

public interface SetupListener {
    void onSetupFinished();
}
