/*
 * Receives per-task download events: start, progress as a percent of the total size, pause, and
 * finish with a success flag and message.
 */
package com.meltavex.base;

public interface IResourceDownloadListener {
    void notify_progress(long task_id, long total_size, int percent);
    void notify_download_started(long task_id);
    void notify_download_finished(long task_id, boolean success, String message);
    void notify_download_paused(long task_id);
}
