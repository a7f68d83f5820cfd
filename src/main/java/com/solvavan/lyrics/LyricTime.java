/*
 * Holds a lyric timestamp as minutes, seconds and hundredths and converts it to milliseconds; the
 * two-argument forms set hundredths to zero.
 */
package com.solvavan.lyrics;

public class LyricTime {
    private int minutes;
    private int seconds;
    private int hundredths;

    @SuppressWarnings("SameParameterValue")
    public LyricTime(int minutes, int seconds) {
        set(minutes, seconds);
    }

    public LyricTime(int minutes, int seconds, int hundredths) {
        set(minutes, seconds, hundredths);
    }


    public LyricTime() {
        set(0, 0, 0);
    }

    /**
     * Example: 1 min, 2 s and 50 hundredths give 60000 + 2000 + 500 = 62500 ms; nothing checks
     * ranges, so 75 seconds simply adds 75000.
     */
    public static int toMillis(int minutes, int seconds, int hundredths) {
        return (minutes * 60 * 1000) + (seconds * 1000) + (hundredths * 10);
    }

    public int toMillis() {
        return toMillis(minutes, seconds, hundredths);
    }

    public void set(int minutes, int seconds) {
        this.minutes = minutes;
        this.seconds = seconds;
        this.hundredths = 0;
    }

    public void set(int minutes, int seconds, int hundredths) {
        set(minutes, seconds);
        this.hundredths = hundredths;
    }
}
