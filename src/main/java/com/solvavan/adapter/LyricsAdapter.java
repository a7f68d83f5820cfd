/*
 * Lists the given lyric lines as one text row each and colours them from currentLine, which the
 * caller changes through setCurrentLine.
 */
package com.solvavan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.musicplayer.R;

import java.util.ArrayList;

/**
 * Lyrics lines with the current line highlighted; -2 means unsynced and highlights none.
 */
public class LyricsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<String> lines;
    private int currentLine;

    public LyricsAdapter(Context context, ArrayList<String> lines, int currentLine) {
        this.context = context;
        this.lines = lines;
        this.currentLine = currentLine;
    }

    public int getCurrentLine() {
        return currentLine;
    }

    public void setCurrentLine(int currentLine) {
        this.currentLine = currentLine;
        // Redraws every row, so the old line turns grey and the new one turns white.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView line = holder.itemView.findViewById(R.id.tv_row_title);
        line.setText(lines.get(position));
        // With -2 every line is white. Otherwise only the row whose position equals currentLine is
        // white, so a value such as -1 that matches no row leaves all lines grey.
        line.setTextColor(currentLine == -2 || position == currentLine ? Color.WHITE : Color.GRAY);
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }
}
