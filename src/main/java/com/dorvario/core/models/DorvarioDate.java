package com.dorvario.core.models;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.dorvario.core.system.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.objectbox.converter.PropertyConverter;

/**
 * A point in time, kept as milliseconds since the epoch. It is set from a
 * date, a timestamp or a server string ("yyyy-MM-dd HH:mm:ss" or a plain
 * timestamp); 0 means "not set".
 */
public class DorvarioDate {

    private static final String LOG_TAG = DorvarioDate.class.getSimpleName();

    private long dateLong = 0;

    public Date getDate() {
        return new Date(dateLong);
    }

    public void setDate(Date date) {
        dateLong = date == null ? 0 : date.getTime();
    }

    public void setDate(long timeStamp) {
        dateLong = timeStamp;
    }

    public void setDate(String date) {
        dateLong = parse(date);
    }

    public long getDateLong() {
        return dateLong;
    }

    /**
     * @return the date formatted as "yyyy-MM-dd HH:mm:ss"
     */
    public String getStringDate() {
        return new SimpleDateFormat(Constants.TIMEDATE_FORMAT, Locale.US).format(getDate());
    }

    /**
     * @return the time passed since this date, e.g. "5 minutes ago"
     */
    public String getElapsedTimeString(Context context) {
        return DateUtils.getRelativeTimeSpanString(dateLong, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    private static long parse(String date) {
        if (date == null || date.trim().isEmpty()) {
            return 0;
        }
        String value = date.trim();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            // not a timestamp, try the date format
        }
        try {
            Date parsed = new SimpleDateFormat(Constants.TIMEDATE_FORMAT, Locale.US).parse(value);
            return parsed == null ? 0 : parsed.getTime();
        } catch (ParseException e) {
            Log.w(LOG_TAG, "could not parse date: " + date);
            return 0;
        }
    }

    @Override
    public String toString() {
        return getStringDate();
    }

    /**
     * Stores a DorvarioDate as its timestamp string in ObjectBox.
     */
    public static class DorvarioDateConverter implements PropertyConverter<DorvarioDate, String> {

        @Override
        public DorvarioDate convertToEntityProperty(String databaseValue) {
            DorvarioDate dorvarioDate = new DorvarioDate();
            dorvarioDate.setDate(databaseValue);
            return dorvarioDate;
        }

        @Override
        public String convertToDatabaseValue(DorvarioDate entityProperty) {
            return entityProperty == null ? null : String.valueOf(entityProperty.getDateLong());
        }
    }
}
