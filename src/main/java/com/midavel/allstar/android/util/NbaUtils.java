/*
 * Static helpers for the app's screens: tab views, relative "time ago" labels, media runtimes,
 * event time-slot dates, the animated loading dialog, tweet text turned into HTML links, and
 * intents for map directions and the in-app web view. Dates are built from immutable Joda
 * formatters held in static fields, and the weekday lookup is a read-only map filled once in a
 * static block. Apart from these, no state is shared between calls.
 */
package com.midavel.allstar.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.activity.WebViewActivity;
import com.midavel.allstar.android.model.Event;
import com.midavel.allstar.android.model.NbaTweet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oak.widget.CustomProgressDialog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class NbaUtils {
   public static View createTabView(Context context, String text) {
      View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null, false);

      TextView tv = (TextView) view.findViewById(R.id.text);
      tv.setText(text);

      return view;
   }

   private static final long ONE_SEC_IN_MILLIS = 1000;
   private static final long ONE_MIN_IN_MILLIS = 60000;
   private static final long ONE_HOUR_IN_MILLIS = 3600000;
   private static final long ONE_DAY_IN_MILLIS = 86400000;

   /**
    * Takes date in seconds since the epoch and picks the largest fitting unit: up to 1 s is "just
    * now", under 60 s gives seconds, under 1 h minutes, under 1 day hours, otherwise days. For
    * example, 90,000 ms elapsed gives 90000 / 1000 / 60 = 1, so minutes_ago is called with 1. A
    * future date gives a negative elapsed time and also shows "just now".
    */
   public static String getSinceStringForDate(Context context, long date) {
      long elapsedTime = System.currentTimeMillis() - (date * 1000);

      String sinceString;
      if (elapsedTime <= ONE_SEC_IN_MILLIS) {
         sinceString = context.getString(R.string.just_now);
      }
      else if (elapsedTime < ONE_MIN_IN_MILLIS) {
         int elapsedSecs = (int) (elapsedTime / ONE_SEC_IN_MILLIS);
         sinceString = context.getResources().getQuantityString(R.plurals.seconds_ago, elapsedSecs, elapsedSecs);
      }
      else if (elapsedTime < ONE_HOUR_IN_MILLIS) {
         int elapsedMins = (int) (elapsedTime / ONE_SEC_IN_MILLIS / 60);
         sinceString = context.getResources().getQuantityString(R.plurals.minutes_ago, elapsedMins, elapsedMins);
      }
      else if (elapsedTime < ONE_DAY_IN_MILLIS) {
         int elapsedHours = (int) (elapsedTime / ONE_SEC_IN_MILLIS / 60 / 60);
         sinceString = context.getResources().getQuantityString(R.plurals.hours_ago, elapsedHours, elapsedHours);
      }
      else {
         int elapsedDays = (int) (elapsedTime / ONE_SEC_IN_MILLIS / 60 / 60 / 24);
         sinceString = context.getResources().getQuantityString(R.plurals.days_ago, elapsedDays, elapsedDays);
      }

      return sinceString;
   }

   /**
    * Tweet dates are read in the form "yyyyMMdd HH:mm:ss" followed by a numeric zone offset such
    * as "+0000".
    */
   private static DateTimeFormatter nbaTweetDtf = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss Z");

   /**
    * Same thresholds as getSinceStringForDate, but with the short plural resources, and the time
    * is parsed from a tweet date string instead of epoch seconds. withOffsetParsed keeps the
    * offset written in the string, and the elapsed time comes from the absolute instant. A string
    * that doesn't match the pattern makes Joda throw IllegalArgumentException.
    */
   public static String getSinceStringForTweetDate(Context context, String dateString) {
      DateTime dt = nbaTweetDtf.withOffsetParsed().parseDateTime(dateString);
      long elapsedTime = System.currentTimeMillis() - dt.getMillis();

      String sinceString;
      if (elapsedTime <= ONE_SEC_IN_MILLIS) {
         sinceString = context.getString(R.string.just_now);
      }
      else if (elapsedTime < ONE_MIN_IN_MILLIS) {
         int elapsedSecs = (int) (elapsedTime / ONE_SEC_IN_MILLIS);
         sinceString = context.getResources().getQuantityString(R.plurals.seconds_ago_short, elapsedSecs, elapsedSecs);
      }
      else if (elapsedTime < ONE_HOUR_IN_MILLIS) {
         int elapsedMins = (int) (elapsedTime / ONE_SEC_IN_MILLIS / 60);
         sinceString = context.getResources().getQuantityString(R.plurals.minutes_ago_short, elapsedMins, elapsedMins);
      }
      else if (elapsedTime < ONE_DAY_IN_MILLIS) {
         int elapsedHours = (int) (elapsedTime / ONE_SEC_IN_MILLIS / 60 / 60);
         sinceString = context.getResources().getQuantityString(R.plurals.hours_ago_short, elapsedHours, elapsedHours);
      }
      else {
         int elapsedDays = (int) (elapsedTime / ONE_SEC_IN_MILLIS / 60 / 60 / 24);
         sinceString = context.getResources().getQuantityString(R.plurals.days_ago_short, elapsedDays, elapsedDays);
      }

      return sinceString;
   }

   /**
    * Minutes print with at least one digit and seconds are zero-padded to two. printZeroAlways
    * makes a runtime of 0 print "0:00" instead of an empty string.
    */
   private static PeriodFormatter minutesSeconds = new PeriodFormatterBuilder().printZeroAlways().minimumPrintedDigits(1).appendMinutes().minimumPrintedDigits(2)
      .appendSeparator(":").appendSeconds().toFormatter();

   public static String getStringForRuntime(int runtime) {
      // runtime is in seconds, e.g. 125 gives "2:05" and 3725 gives "62:05" (no hours field). The 1000L keeps
      // the multiplication in long, so large runtimes cannot overflow int.
      Period p = new Period(runtime * 1000L, PeriodType.forFields(new DurationFieldType[] { DurationFieldType.minutes(), DurationFieldType.seconds() }));

      return minutesSeconds.print(p);
   }

   /**
    * Prints the fixed head of an event date, such as "Friday, February 15, 7", using the 12-hour
    * clock. Minutes, am/pm and the zone are added by the formatters below, so a time on the hour
    * can leave out ":00". Day and month names follow the default locale.
    */
   private static DateTimeFormatter singleDateFmt = new DateTimeFormatterBuilder().appendDayOfWeekText().appendLiteral(", ").appendMonthOfYearText().appendLiteral(" ")
      .appendDayOfMonth(1).appendLiteral(", ").appendClockhourOfHalfday(1).toFormatter();

   private static DateTimeFormatter singleDateMinutesFmt = new DateTimeFormatterBuilder().appendLiteral(":").appendMinuteOfHour(2).toFormatter();

   private static DateTimeFormatter singleDateFmtHalfDay = new DateTimeFormatterBuilder().appendHalfdayOfDayText().appendLiteral(" ").toFormatter();

   private static DateTimeFormatter singleDateFmtTimeZone = new DateTimeFormatterBuilder().appendTimeZoneShortName().toFormatter();

   private static DateTimeFormatter endDateFmt = new DateTimeFormatterBuilder().appendLiteral("- ").appendClockhourOfHalfday(1).toFormatter();

   /**
    * Slot times are seconds since the epoch and are shown in the default time zone. An end of 0
    * means a single start time: 19:30 gives "Friday, February 15, 7:30 pm" followed by the zone's
    * short name. A range from 19:00 to 21:30 gives "Friday, February 15, 7 - 9:30 pm" plus the
    * zone. The start's am/pm is printed only when it differs from the end's, so 11:00 to 13:00
    * reads "11 am - 1 pm".
    */
   public static String getEventDateString(Event.TimeSlot ts) {
      DateTime startDateTime = new DateTime(ts.start * 1000);

      String s;
      if (ts.end == 0) {
         StringBuilder startDateSb = new StringBuilder();

         startDateSb.append(startDateTime.toString(singleDateFmt));
         // Minutes.ZERO.getMinutes() is 0, so ":mm" is added only when the time is not on the
         // hour.
         if (startDateTime.minuteOfHour().get() != Minutes.ZERO.getMinutes()) {
            startDateSb.append(startDateTime.toString(singleDateMinutesFmt));
         }
         startDateSb.append(" ");
         // The half-day formatter ends in a space, which separates the lowercased am/pm from the
         // zone name appended next.
         startDateSb.append(startDateTime.toString(singleDateFmtHalfDay).toLowerCase());
         startDateSb.append(startDateTime.toString(singleDateFmtTimeZone));

         s = startDateSb.toString();
      }
      else {
         DateTime endDateTime = new DateTime(ts.end * 1000);

         StringBuilder sb = new StringBuilder();

         sb.append(startDateTime.toString(singleDateFmt));
         if (startDateTime.minuteOfHour().get() != Minutes.ZERO.getMinutes()) {
            sb.append(startDateTime.toString(singleDateMinutesFmt));
         }
         sb.append(" ");

         // Both times share one am/pm only when they fall in the same half of the day, so the
         // start's marker is printed only when the halves differ.
         if (startDateTime.get(DateTimeFieldType.halfdayOfDay()) != endDateTime.get(DateTimeFieldType.halfdayOfDay())) {
            sb.append(startDateTime.toString(singleDateFmtHalfDay).toLowerCase());
         }
         sb.append(endDateTime.toString(endDateFmt));

         if (endDateTime.minuteOfHour().get() != Minutes.ZERO.getMinutes()) {
            sb.append(endDateTime.toString(singleDateMinutesFmt));
         }
         sb.append(" ");
         sb.append(endDateTime.toString(singleDateFmtHalfDay).toLowerCase());
         sb.append(endDateTime.toString(singleDateFmtTimeZone));

         s = sb.toString();
      }

      return s;
   }

   /**
    * Joins the date string of each slot with newlines and then cuts the trailing newline. An empty
    * list returns "" before the cut, because substring would otherwise be called with an end of
    * -1.
    */
   public static String getEventHeroDateString(ArrayList<Event.TimeSlot> timeSlots) {
      StringBuilder sb = new StringBuilder();

      for (Event.TimeSlot ts : timeSlots) {
         sb.append(getEventDateString(ts));
         sb.append("\n");
      }

      if (sb.length() == 0) {
         return "";
      }

      return sb.toString().substring(0, sb.length() - 1);
   }

   /**
    * Maps the API's day names to Joda day-of-week numbers, where Monday is 1 and Sunday is 7.
    */
   private static final Map<String, Integer> apiDayToJtDayMap;
   static {
      Map<String, Integer> aMap = new HashMap<String, Integer>();
      aMap.put(NbaAllstarApi.EVENT_DAY_THURSDAY, 4);
      aMap.put(NbaAllstarApi.EVENT_DAY_FRIDAY, 5);
      aMap.put(NbaAllstarApi.EVENT_DAY_SATURDAY, 6);
      aMap.put(NbaAllstarApi.EVENT_DAY_SUNDAY, 7);
      apiDayToJtDayMap = Collections.unmodifiableMap(aMap);
   }

   /**
    * Returns the date string of the first slot that starts on the given weekday, or a fixed title
    * when none does. dayOfWeek must be one of the four keys in apiDayToJtDayMap: for any other
    * value get returns null, and unboxing it throws NullPointerException.
    */
   public static String getEventDateString(ArrayList<Event.TimeSlot> timeSlots, String dayOfWeek) {
      int jtDayOfWeek = apiDayToJtDayMap.get(dayOfWeek);

      Event.TimeSlot retTs = new Event.TimeSlot();
      // A start of -1 marks that no slot matched; the loop replaces this placeholder with the
      // matching slot.
      retTs.start = -1;

      for (Event.TimeSlot ts : timeSlots) {
         DateTime dt = new DateTime(ts.start * 1000);
         if (dt.getDayOfWeek() == jtDayOfWeek) {
            retTs = ts;
            break;
         }
      }

      return retTs.start != -1 ? getEventDateString(retTs) : "2013 NBA All-Star Game";
   }

   /**
    * Frames of the loading animation, in playback order, handed to CustomProgressDialog by
    * getProgressDialog.
    */
   private static final int[] progressDrawables = {
      R.drawable.loading_00,
      R.drawable.loading_01,
      R.drawable.loading_02,
      R.drawable.loading_03,
      R.drawable.loading_04,
      R.drawable.loading_05,
      R.drawable.loading_06,
      R.drawable.loading_07,
      R.drawable.loading_08,
      R.drawable.loading_09,
      R.drawable.loading_10,
      R.drawable.loading_11,
      R.drawable.loading_12,
      R.drawable.loading_13,
      R.drawable.loading_14,
      R.drawable.loading_15,
      R.drawable.loading_16,
      R.drawable.loading_17,
      R.drawable.loading_18,
      R.drawable.loading_19,
      R.drawable.loading_20,
   };

   public static CustomProgressDialog getProgressDialog(Context ctx) {
      return new CustomProgressDialog(ctx, progressDrawables);
   }

   /**
    * Dismisses a progress dialog when its load ends. A dialog that was still showing when its
    * activity was destroyed has lost its window with it, and dismissing that one would throw.
    */
   public static void dismissProgressDialog(CustomProgressDialog dialog) {
      if (dialog.getWindow().getDecorView().isAttachedToWindow()) {
         dialog.dismiss();
      }
   }

   public static ArrayList<NbaTweet> processUrls(ArrayList<NbaTweet> response) {
      for (NbaTweet nt : response) {
         ArrayList<Integer> urlIndices = new ArrayList<Integer>();
         ArrayList<String> urlStrings = new ArrayList<String>();
         for (NbaTweet.Entities.Url url : nt.entities.urls) {
            urlIndices.add(url.indices.get(0));
            urlStrings.add("<b><a href=\"" + TextUtils.htmlEncode(url.expandedUrl) + "\">");

            urlIndices.add(url.indices.get(1));
            urlStrings.add("</a></b>");
         }

         ArrayList<String> splitText = new ArrayList<String>();

         int start = 0;
         for (Integer i : urlIndices) {
            splitText.add(TextUtils.htmlEncode(nt.text.substring(start, i)));
            start = i;
         }
         // There is always one more segment than there are cut points, which is why the loop below
         // checks urlStrings' size before adding markup after a segment.
         splitText.add(TextUtils.htmlEncode(nt.text.substring(start)));

         StringBuilder sb = new StringBuilder();
         for (int i = 0; i < splitText.size(); ++i) {
            sb.append(splitText.get(i));
            if (urlStrings.size() > i) {
               sb.append(urlStrings.get(i));
            }
         }

         nt.text = sb.toString();
      }

      return response;
   }

   /**
    * Builds a maps URL with the point as destination; the floats are turned into text by string
    * concatenation.
    */
   public static Intent getDirectionsIntent(float latitude, float longitude) {
      return new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude));
   }

   public static Intent getInternalWebViewIntent(Context context, String title, String url) {
      Intent intent = new Intent(context, WebViewActivity.class);

      intent.putExtra(WebViewActivity.EXTRA_ACTION_BAR_TITLE, title);

      intent.putExtra(WebViewActivity.EXTRA_URL, url);

      return intent;
   }
}
