/*
 * Shows a TaskItem's byte counts formatted by FileSizeUtil and repeats the update on a Handler
 * tied to the thread that built the view. setStats stores the task and draws once. updateText
 * checks the cancelled, completed and transferring flags in that order, sets the text and sets
 * polling. refreshTask reruns updateText and reschedules itself while polling stays true.
 */
package com.solnevik.share.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import app.share.item.TaskItem;

import com.solnevik.share.util.FileSizeUtil;

/**
 * Shows a task's size, or its progress over size while transferring. In that state it refreshes every
 * 500 ms.
 */
public class TransTextView extends TextView {

    private boolean polling = false;
    private Handler handler = new Handler();

    /**
     * Read again on each refresh, so changes to the same TaskItem object appear on the next tick.
     */
    TaskItem stats = null;

    public TransTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Polling does not restart on reattach until setStats or updateText runs again.
        polling = false;
        handler.removeCallbacks(refreshTask);
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            updateText();
            scheduleRefresh();
        }
    };


    private void scheduleRefresh() {
        // Removing first keeps at most one refresh queued, even though updateText and run both
        // call this during one tick.
        handler.removeCallbacks(refreshTask);
        if (polling) {
            handler.postDelayed(refreshTask, 500);
        }
    }

    private void updateText() {
        if (stats == null)
            return;
        // cancelled takes priority over completed and transferring when more than one flag is set.
        if (stats.cancelled) {
            polling = false;
            setText(FileSizeUtil.formatSize(stats.source.getSize()));
        } else if (stats.completed) {
            polling = false;
            setText(FileSizeUtil.formatSize(stats.source.getSize()));
        } else if (stats.transferring) {
            String progress = FileSizeUtil.formatSize(stats.progress);
            SpannableString spannableString = new SpannableString(progress + "/" + FileSizeUtil.formatSize(stats.source.getSize()));
            // Only the progress part before the slash is coloured. A progress text of length 6
            // colours indices 0 to 5.
            spannableString.setSpan(new ForegroundColorSpan(0xFF1865FF), 0, progress.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            setText(spannableString);
            polling = true;
            scheduleRefresh();
            postInvalidate();
        } else {
            polling = false;
            // A task not yet started shows zero, formatted by the same FileSizeUtil, over the
            // total.
            setText(FileSizeUtil.formatSize(0D) + "/" + FileSizeUtil.formatSize(stats.source.getSize()));
        }
    }

    public void setStats(TaskItem task) {
        if (task == null)
            return;
        stats = task;
        updateText();
    }
}
