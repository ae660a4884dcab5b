/*
 * On the boot-completed broadcast, sets the same six-hour repeating AlarmReceiver alarm that
 * AntiSpyActivity.scheduleAlarm sets, first firing five minutes after boot. It does not read the
 * autoScan preference. Request code 0 and the same intent mean both classes control one alarm.
 */
package com.evrofen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

public class AutoStartAlarm extends BroadcastReceiver
{
  private final String bootAction = "android.intent.action.BOOT_COMPLETED";

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // Any other action is ignored.
    if (paramIntent.getAction().equals(bootAction))
    {
      Calendar localCalendar = Calendar.getInstance();
      int hour = localCalendar.get(Calendar.HOUR_OF_DAY); 
      int min = localCalendar.get(Calendar.MINUTE); 
      TimeZone tz = localCalendar.getTimeZone(); 
      localCalendar.setTimeZone(tz);
      localCalendar.set(Calendar.HOUR_OF_DAY, hour);
      // Lenient Calendar rolls the minute over, so 10:58 plus 5 becomes 11:03.
      localCalendar.set(Calendar.MINUTE, min + 5);
      PendingIntent localPendingIntent = PendingIntent.getBroadcast(paramContext, 0, new Intent(paramContext, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager localAlarmManager = (AlarmManager)paramContext.getSystemService(Context.ALARM_SERVICE);
      // INTERVAL_HALF_DAY / 2 is six hours between runs.
      localAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, localCalendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY / 2, localPendingIntent);
    }
  }
}
