/*
 * Holds an hour, minute and second that the constructor checks against the ranges 0-23, 0-59 and
 * 0-59, so every instance is a real time of day. parse trims the text, splits it on colons and
 * requires two or three parts. A missing seconds part counts as 0, and every bad input ends in
 * IllegalArgumentException.
 */
package com.ixtavan.tianxiao.util.date;

/**
 * A time of day parsed from "HH:mm" or "HH:mm:ss".
 */
public class TimeStamp {
    private final int hour;
    private final int minute;
    private final int second;

    public TimeStamp(int hour, int minute, int second) {
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
            throw new IllegalArgumentException("illegal time " + hour + ":" + minute + ":" + second);
        }
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public static TimeStamp parse(String time) {
        if (time == null) {
            throw new IllegalArgumentException("time is null, format is HH:mm");
        }
        String[] parts = time.trim().split(":");
        if (parts.length < 2 || parts.length > 3) {
            throw new IllegalArgumentException("illegal time " + time + ", format is HH:mm");
        }
        try {
            // parseInt accepts a leading sign, so "-1:00" parses and is then rejected by the
            // constructor's range check. "9:5" parses to 09:05:00.
            return new TimeStamp(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    parts.length == 3 ? Integer.parseInt(parts[2]) : 0);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("illegal time " + time + ", format is HH:mm");
        }
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public String toString() {
        // The output is always zero-padded HH:mm:ss, even for a time parsed without seconds.
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }
}
