/*
 * Shows a song's lyrics in a bottom sheet that opens fully and, when asked to sync, keeps the line
 * for the current playback position highlighted and scrolled into view. onCreateDialog reads the
 * song and the sync flag from the arguments, parses the lyric text and builds the list. For synced
 * lyrics it also starts a daemon timer whose task posts a position check to the handler every 300
 * ms. Touching the list sets userScrolling, which stops the automatic scroll but not the highlight
 * until resumeSyncRunnable clears it five seconds after the last touch. onStart expands the sheet
 * through the behavior found in onCreateDialog, and onDestroy stops the timer.
 */
package com.solvavan.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.adapter.LyricsAdapter;
import com.solvavan.lyrics.Lyrics;
import com.solvavan.lyrics.LyricsLoader;
import com.solvavan.model.SongInfo;
import com.solvavan.musicplayer.PlayerService;
import com.solvavan.musicplayer.R;
import com.solvavan.utils.NetworkListHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LyricsBottomSheet extends BottomSheetDialogFragment {
    private Lyrics lyrics;
    /**
     * Lines given to the adapter: the parsed lines when parsing yields any, otherwise the raw
     * non-blank lines.
     */
    private ArrayList<String> lyricLines;
    private RecyclerView lyricsList;
    private LyricsAdapter lyricsAdapter;
    private SongInfo song;
    private BottomSheetBehavior behavior;
    private LinearLayoutManager layoutManager;


    private TextView songNameView;
    private ImageView closeButton;
    private NetworkListHelper networkHelper;
    /**
     * Set on any touch of the list and cleared by resumeSyncRunnable; while true the sync task
     * still moves the highlight but does not scroll.
     */
    private Boolean userScrolling = false;

    /**
     * First highlighted line handed to the adapter: -1 unless a playing track sets it at creation,
     * and -2 when syncing is off.
     */
    private int currentLine = -1;
    private Timer syncTimer;
    private Boolean syncEnabled = false;

    /**
     * Created with the looper of the thread that constructs the fragment; the sync task and the
     * touch listener both post through it.
     */
    private Handler handler = new Handler();

    @Override
    public void onDestroy() {
        // The timer exists only when syncing was set up, so without sync there is nothing to stop.
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer.purge();
        }
        super.onDestroy();
    }

    /**
     * A TimerTask can be scheduled only once, so this instance belongs to the single timer created
     * in onCreateDialog.
     */
    private TimerTask syncTask = new TimerTask() {
        public void run() {
            // The timer thread must not touch views, so the update is posted to the UI thread
            // through the sheet's own handler, which outlives the activity's detach.
            handler.post(new Runnable() {
                public void run() {
                    PlayerService.getInstance();
                    if (PlayerService.player != null) {
                        PlayerService.getInstance();
                        // Maps the player's current position to a lyric index on each tick.
                        int line = lyrics.findLineIndex((int) PlayerService.player.getCurrentPosition());

                        PlayerService.getInstance();
                        // While paused the highlight stays put, and a change is applied only when
                        // the index differs, so a steady line does not re-scroll the list every
                        // 300 ms.
                        if (PlayerService.player.isPlaying()) {
                            if (lyricsAdapter.getCurrentLine() != line) {

                                if(!userScrolling) {
                                    lyricsList.scrollToPosition(line);
                                }
                                lyricsAdapter.setCurrentLine(line);
                            }
                        }
                    }
                }
            });

        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        View view = View.inflate(getContext(), R.layout.fragment_lyrics_bottom, null);


        if (getArguments() != null) {

            // The song is read under the key item and the sync switch under the key sync.
            song = (SongInfo) getArguments().getSerializable("item");
            syncEnabled = getArguments().getBoolean("sync");
        }


        networkHelper = new NetworkListHelper(getActivity());

        // splitLines yields the non-blank lines of the song's text; the parser turns them into
        // timed lines, or into none.
        lyrics = LyricsLoader.parse(splitLines());

        if (lyrics.getLines().size() > 0) {
            lyricLines = lyrics.getLines();
        } else {
            // Text the parser could not read as timed lines is shown as plain lines, and sync is
            // forced off because there are no times to follow.
            syncEnabled = false;
            lyricLines = splitLines();
        }

        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        songNameView = (TextView) view.findViewById(R.id.tv_lyrics_song_name);
        lyricsList = (RecyclerView) view.findViewById(R.id.rv_lyrics);
        layoutManager = new LinearLayoutManager(getActivity());
        lyricsList.setLayoutManager(layoutManager);



        closeButton.setColorFilter(Color.WHITE);

        songNameView.setText(song.getTitle());


        if (syncEnabled) {
            // padding so the current line can sit in the middle of the screen
            final int middle = ((networkHelper.getScreenHeight() / 2)- networkHelper.dpToPx(50));
            // Example: with a screen height of 1920 px and dpToPx(50) giving 150, middle is 960 -
            // 150 = 810, so 810 px above and below let even the first and last line reach
            // mid-screen.
            lyricsList.setPadding(0, middle, 0, middle);
            // The snap helper settles a fling on the item nearest the centre, which the padding
            // lines up with the middle of the screen.
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(lyricsList);



            PlayerService.getInstance();
            if (PlayerService.player != null) {
                PlayerService.getInstance();
                // Only a playing track sets the start line; otherwise the list starts at the top
                // and the first timer tick places it.
                if (PlayerService.player.isPlaying()) {
                    PlayerService.getInstance();
                    currentLine = lyrics.findLineIndex((int) PlayerService.player.getCurrentPosition());
                    lyricsList.scrollToPosition(currentLine);
                }
            }

            // A daemon timer thread does not keep the process alive; the first tick runs at once,
            // then one every 300 ms.
            syncTimer = new Timer(true);
            syncTimer.schedule(syncTask, 0, 300);

        } else {
            currentLine = -2;
        }

        lyricsAdapter = new LyricsAdapter(getActivity(), lyricLines, currentLine);
        lyricsList.setAdapter(lyricsAdapter);

        // Sync resumes this long after the last touch event, not the first.
        final int RESUME_SYNCH_DELAY = 5000;
        // pause auto-scrolling while the user touches the list
        lyricsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch cancels the pending resume and schedules a new one, so touches at 0 s
                // and 3 s resume sync at 8 s.
                handler.removeCallbacks(resumeSyncRunnable);
                userScrolling = true;
                handler.postDelayed(resumeSyncRunnable, RESUME_SYNCH_DELAY);

                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls.
                return false;
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });


        dialog.setContentView(view);
        // The sheet's behavior sits on the content view's parent, which exists only after
        // setContentView; onStart relies on this field being set here.
        behavior = BottomSheetBehavior.from((View) view.getParent());

        return dialog;

    }



    public ArrayList<String> splitLines() {
        ArrayList<String> lines = new ArrayList<>();
        try {
            // The string getLyricsPath returns is read as the lyric text itself and split into
            // lines.
            InputStream is = new ByteArrayInputStream(song.getLyricsPath().getBytes(StandardCharsets.UTF_8));
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String line;

            while ((line = reader.readLine()) != null) {
                // Blank and whitespace-only lines are dropped, so indices count only lines with
                // text.
                if (line.trim().equals("")) {
                    continue;
                }
                lines.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Opens the sheet fully instead of at its peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Posted by the touch listener; clearing the flag lets the next sync tick scroll again.
     */
    Runnable resumeSyncRunnable = new Runnable() {
        @Override
        public void run() {
            userScrolling = false;
        }
    };


}
