package com.evrofen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receiver of the repeating scan alarm that AntiSpyActivity.scheduleAlarm and AutoStartAlarm arm.
 * It starts ScannerService, which scans and posts the result notification.
 */
public class AlarmReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    Intent intent = new Intent(paramContext, ScannerService.class);
    // From API 26 a service started from the background must be a foreground service.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      paramContext.startForegroundService(intent);
    else
      paramContext.startService(intent);
  }
}
