package com.solvavan.lyrics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses LRC lines: "[mm:ss.xx]text" and "[mm:ss]text" become timed lines (a line may carry
 * several stamps), "[ti:Title]" and the other Lyrics.TAGS become tag values; other lines are
 * skipped.
 */
public class LyricsLoader {
    private static final Pattern STAMP = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static final Pattern TAG = Pattern.compile("^\\[(\\w+):(.*)\\]$");

    public static Lyrics parse(List<String> lines) {
        Lyrics lyrics = new Lyrics();
        for (String raw : lines) {
            String line = raw.trim();
            Matcher tag = TAG.matcher(line);
            if (tag.matches()) {
                for (int i = 0; i < Lyrics.TAGS.length; i++)
                    if (Lyrics.TAGS[i].equals(tag.group(1))) lyrics.tagValues[i] = tag.group(2).trim();
            }
            Matcher stamp = STAMP.matcher(line);
            int end = 0;
            ArrayList<Integer> times = new ArrayList<>();
            while (stamp.find() && stamp.start() == end) {
                String fraction = stamp.group(3) == null ? "0" : stamp.group(3);
                // Two digits are hundredths; one or three are scaled to them
                int hundredths = fraction.length() == 3 ? Integer.parseInt(fraction) / 10
                        : fraction.length() == 1 ? Integer.parseInt(fraction) * 10 : Integer.parseInt(fraction);
                lyrics.lyricTime.set(Integer.parseInt(stamp.group(1)), Integer.parseInt(stamp.group(2)), hundredths);
                times.add(lyrics.lyricTime.toMillis());
                end = stamp.end();
            }
            for (int time : times) {
                lyrics.linesByTime.put(time, line.substring(end).trim());
                lyrics.lineCount++;
            }
        }
        return lyrics;
    }
}
