/*
 * Runnable that stops any running alert via AlertPlayer.stopAlert.
 */
package app.device;

public final class StopAlertTask implements Runnable {
  public final void run() {
    AlertPlayer.stopAlert();
  }
}
