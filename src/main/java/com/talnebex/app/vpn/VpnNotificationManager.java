/*
 * Posts a single low-priority status notification whose title and one action button follow a
 * connected flag. The constructor creates the channel before anything is posted. setVpnConnected
 * only records the flag, and updateNotification reads it to rebuild and repost, so callers set the
 * flag and then update. cancelNotification removes that same notification.
 */
package com.talnebex.app.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public final class VpnNotificationManager {
  private static final String CHANNEL_ID = "vpn_status";
  private static final int NOTIFICATION_ID = 1;
  public static final String ACTION_TOGGLE_VPN = "com.talnebex.app.ACTION_TOGGLE_VPN";

  private final Context context;
  private final NotificationManager notificationManager;
  /**
   * Only updateNotification reads this, so changing it shows nothing until that method runs.
   */
  private boolean vpnConnected;

  public VpnNotificationManager(Context context) {
    this.context = context.getApplicationContext();
    this.notificationManager =
        (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    createChannel();
  }

  private void createChannel() {
    // Notification channels exist only from API 26, so older versions post without one.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return;
    }
    NotificationChannel channel =
        new NotificationChannel(
            CHANNEL_ID, "VPN Status", NotificationManager.IMPORTANCE_LOW);
    channel.setDescription("Shows VPN connection status");
    channel.setShowBadge(false);
    notificationManager.createNotificationChannel(channel);
  }

  public void setVpnConnected(boolean connected) {
    vpnConnected = connected;
  }

  public void updateNotification() {
    String title = vpnConnected ? "VPN Connected" : "VPN Disconnected";
    String action = vpnConnected ? "Disconnect" : "Connect";

    Intent toggleIntent = new Intent(ACTION_TOGGLE_VPN);
    // Limits the toggle broadcast to this app's own package.
    toggleIntent.setPackage(context.getPackageName());

    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates, and
    // FLAG_IMMUTABLE is required on Android 12 and later.
    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    PendingIntent togglePendingIntent =
        PendingIntent.getBroadcast(context, 0, toggleIntent, flags);

    Notification notification =
        new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setContentTitle(title)
            .setOngoing(vpnConnected)
            .addAction(0, action, togglePendingIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build();

    // The fixed ID replaces any earlier status notification instead of stacking a new one.
    notificationManager.notify(NOTIFICATION_ID, notification);
  }

  public void cancelNotification() {
    notificationManager.cancel(NOTIFICATION_ID);
  }
}
