/*
 * Shows a colored tail of the app's log file in a text view. A background LoggerThread polls the
 * file, turns each new line into a span colored by its leading severity character, and posts it to
 * the UI thread through a Handler. There, append trims the oldest whole lines once the text passes
 * MAX_SIZE characters. The thread starts lazily from onLayout or clearLogCat and is interrupted on
 * detach.
 */
package fr.elsavio.algoid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import fr.elsavio.algoid.R;
import fr.elsavio.algoid.tools.FileSystemManager;
import fr.elsavio.algoid.tools.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogView extends TextView {

    /**
     * Cap on the displayed text in characters; append trims back to at most this many.
     */
    public static final int MAX_SIZE = 2500;
    private static final long LOG_POLLING = 200L;

    private int iColor = Color.GRAY;
    private int wColor = Color.YELLOW;
    private int eColor = Color.RED;

    private LoggerThread loggerThread;

    public LogView(Context context) {
        super(context);
    }

    public LogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public LogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * Reads the info, warning and error colors from indices 0, 1 and 2 of the logcat styleable,
     * keeping the field defaults when an attribute is absent.
     */
    private void initialize(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.logcat);
        iColor = a.getColor(0, iColor);
        wColor = a.getColor(1, wColor);
        eColor = a.getColor(2, eColor);
        a.recycle();
    }

    private void lazyInitialize(){
        // The reader thread starts on first layout or clear, and again after a detach ended it, so
        // the Handler it creates binds to the UI thread's looper.
        if (loggerThread == null){
            Logger.initialize();
            loggerThread = new LoggerThread(this);
            loggerThread.start();
        }
    }

    /**
     * The thread must exist before forceReload, which dereferences loggerThread; the reset
     * position makes it reopen the emptied file from its start.
     */
    public void clearLogCat(){
        Logger.clear();
        setText("");
        lazyInitialize();
        this.loggerThread.forceReload();
    }

    /**
     * Returns the index just past the first newline at or after cursor, or the length when none
     * follows; for ab, a newline, then cd, cursor 0 stops at index 2 and 3 is returned.
     */
    public int findNextLine(CharSequence seq, int cursor){
        while (cursor < seq.length() && (seq.charAt(cursor) != '\n')){
            cursor++;
        }
        return Math.min(cursor + 1, seq.length());
    }

    @Override
    public void append(CharSequence text, int start, int end) {
        super.append(text, start, end);
        // Cutting from the next line start at or after length minus MAX_SIZE leaves at most
        // MAX_SIZE characters and no partial top line; at 2600 characters the search starts at
        // index 100.
        if (getText().length() > MAX_SIZE){
            int position = findNextLine(getText(), getText().length() - MAX_SIZE);
            setText(getText().subSequence(position, getText().length()));
        }
    }

    /**
     * Ends the reader thread; the next layout starts a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loggerThread != null) {
            // The interrupt ends the loop through the InterruptedException thrown by sleep, and
            // the null field lets the next layout start a new thread.
            loggerThread.interrupt();
            loggerThread = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        lazyInitialize();
    }

    public int getColor(Context c, Logger.Severity severity){
        int color = iColor;

        switch (severity){
            case ERROR:
                color = eColor;
                break;
            case WARNING:
                color = wColor;
                break;
            case INFO:
                color = iColor;
                break;
        }

        return color;
    }

    private static class LoggerThread extends Thread {

        private LogView view;
        /**
         * File length after the last line read, or -1 to request a reread from the start; volatile
         * because forceReload writes it from another thread.
         */
        private volatile long pos = -1L;
        private Handler handler;

        public LoggerThread(LogView textView){
            this.view = textView;
            this.handler = new Handler();
        }

        public void forceReload(){
            pos = -1L;
        }

        @Override
        public synchronized void run() {
            super.run();
            BufferedReader buffer = null;
            try {

                File file = new File(FileSystemManager.toAppPath(Logger.LOG_FILE_PATH));

                while (true) {
                    // reopen the log from the start on first pass, forced reload or truncation
                    if(pos == -1L || file.length() < pos) {
                        if (buffer != null) {
                            try {
                                buffer.close();
                            } catch (IOException e) {
                            }
                        }
                        buffer = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    }

                    String line = null;
                    while ((line = buffer.readLine()) != null) {
                        // The message is the text after the first LOG_SEPARATOR; with no separator
                        // indexOf gives -1, so the whole line is kept, while its first character
                        // picks the severity.
                        final SpannableStringBuilder log = new SpannableStringBuilder(line.substring(line.indexOf(Logger.LOG_SEPARATOR) + 1));
                        log.setSpan(new ForegroundColorSpan(this.view.getColor(this.view.getContext(), Logger.Severity.valueOf(line.charAt(0)))), 0, log.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        log.append("\n");
                        // Storing the file length lets the next pass see truncation, when the file
                        // has become shorter than pos.
                        pos = file.length();
                        // The view is changed only on the UI thread, so the finished line is
                        // posted rather than appended here.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LoggerThread.this.view.append(log);
                            }
                        });
                    }

                    sleep(LOG_POLLING);
                }

            } catch (IOException e) {
                Log.e(getClass().getName(), e.getMessage());
            } catch (InterruptedException e){
                Log.w(getClass().getName(), "Logview thread interrupted");
            } catch (Exception e){
                Log.e(getClass().getName(), String.format("Unexpected exception occured : %s !", e.getMessage()));
            } catch (Error e){
                Log.e(getClass().getName(), String.format("Unexpected error occured : %s !", e.getMessage()));
            } finally {
                if (buffer != null) {
                    try {
                        buffer.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
    }
}
