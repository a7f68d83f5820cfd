/*
 * Checks that LyricsLoader.parse keeps the five known tags, trimmed, and drops the unknown tag and
 * the unstamped line. A doubly stamped line must be filed under both stamps.
 */
package com.solvavan.lyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class LyricsLoaderTest {
    @Test
    public void parseKeepsStampedLinesAndTags() {
        Lyrics l = LyricsLoader.parse(Arrays.asList("[ti:Song]", "[ar: Someone ]", "[al:Album]", "[by:Ed]",
                "[id:x1]", "[xx:skip]", "[01:02.50]two", "[00:03]one", "no stamp", "[00:10.5][00:20.250] three"));
        assertArrayEquals(new String[]{"x1", "Someone", "Song", "Album", "Ed"}, l.tagValues);
        assertEquals(4, l.lineCount);
        // 00:10.5 gives 10500 ms and 01:02.50 gives 62500; findLineIndex below picks the last line
        // starting at or before its time.
        assertEquals("{3000=one, 10500=three, 20250=three, 62500=two}", l.linesByTime.toString());
        l.getLines();
        assertEquals(Arrays.asList("one", "three", "three", "two"), l.getLines());
        assertEquals(3, l.findLineIndex(99000));
        assertEquals(1, l.findLineIndex(15000));
        assertEquals(1, l.findLineIndex(10500));
    }
}
