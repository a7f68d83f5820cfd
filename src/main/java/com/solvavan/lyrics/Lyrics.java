package com.solvavan.lyrics;

import java.util.ArrayList;
import java.util.TreeMap;

@SuppressWarnings({"CanBeFinal", "unused"})
public class Lyrics {

    // tagValues is parallel to this array, so tagValues[i] holds the value for TAGS[i].
    public static final String[] TAGS = {
            "id",
            "ar",
            "ti",
            "al",
            "by"
    };

    public String[] tagValues = new String[TAGS.length];
    public LyricTime lyricTime = new LyricTime();

    public int lineCount = 0;
    // TreeMap iterates keys in ascending time, so getLines builds timeIndex sorted, and
    // findLineIndex's neighbour comparisons depend on that.
    public TreeMap<Integer, String> linesByTime = new TreeMap<>();
    public ArrayList<Integer> timeIndex = new ArrayList<>();

    // Index of the line whose time range holds the given time, or -1 when there are no lines.
    // At the last line, the last index is returned once its time is reached, else 0.
    public int findLineIndex(int time) {
        int resultIndex = 0;
        for (int i = 0; i < timeIndex.size(); i++) {
            if (i < timeIndex.size() && (i + 1) < timeIndex.size()) {
                if (time >= timeIndex.get(i) && time < timeIndex.get(i + 1)) {
                    resultIndex = i;
                    break;
                }
                continue;
            }

            if (i <= timeIndex.size() - 1 && time < timeIndex.get(i)) {
                break;
            }
            resultIndex = i;
            break;
        }

        if (resultIndex >= timeIndex.size()) {
            return -1;
        }

        return resultIndex;
    }

    // This refills timeIndex, so findLineIndex returns -1 until getLines has run.
    public ArrayList<String> getLines() {
        ArrayList<String> lines = new ArrayList<>();
        timeIndex.clear();
        for (int tmKey : linesByTime.keySet()) {
            timeIndex.add(tmKey);
            lines.add(linesByTime.get(tmKey));
        }
        return lines;
    }
}
