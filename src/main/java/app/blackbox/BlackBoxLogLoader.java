/*
 * Builds date-grouped sections of downloaded flight log files on a worker thread and hands them to
 * the adapter only through the Handler. run either loads directly or clears the logs first.
 * Clearing sends message 2 before reloading. loadFiles lists the files and sorts them newest
 * first. It then groups them by the first date-shaped run in each name and counts both all grouped
 * items and those whose bind succeeds. It then posts the section adds and sends message 0 with
 * both counts, or sends message 1 when nothing could be grouped.
 */
package app.blackbox;

import android.os.Handler;

import app.gallery.BlackBoxAdapter;
import app.model.TrackGroup;
import app.model4.BlackBoxFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import v6.FlightLogFiles;

/**
 * Runs one load, or a clear plus reload, off the main thread; it adds the sections and reports
 * only through the handler.
 */
public class BlackBoxLogLoader extends Thread {
    private BlackBoxAdapter adapter;
    private Handler handler;
    private boolean loadOnly;

    public BlackBoxLogLoader(BlackBoxAdapter adapter, Handler handler, boolean loadOnly){
        this.adapter = adapter;
        this.handler = handler;
        this.loadOnly = loadOnly;
    }

    private void clearAndReload(){
        FlightLogFiles.clearLogs();
        // Message 2 is queued on the same handler before loadFiles queues its section adds, so the
        // adapter is emptied before new sections arrive.
        handler.sendEmptyMessage(2);
        loadFiles();
    }

    /**
     * Sorting newest first makes both the section order and the item order inside each section
     * follow modification time, newest first.
     */
    private void sortByModifiedDesc(List<File> fileList) {
        if (fileList != null && fileList.size() > 0) {
            Collections.sort(fileList, new Comparator<File>() {
                public boolean equals(Object obj) {
                    return true;
                }

                @Override
                public int compare(File file1, File file2) {
                    // The sign of the long difference is mapped to -1, 0 or 1 instead of casting
                    // it to int, so large gaps cannot be truncated. For example, file1 at 2000 ms
                    // and file2 at 1000 ms give a diff of 1000, which returns -1 and puts file1
                    // first.
                    long diff = file1.lastModified() - file2.lastModified();
                    if (diff > 0) {
                        return -1;
                    } else if (diff == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

            });
        }
    }

    public void loadFiles(){
        // Matches four digits, a dash, two digits, a dash and two digits anywhere in the name.
        // Only the first such run is used as the section key.
        Pattern datePattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
        List<File> filelist =  FlightLogFiles.listDownloadedLogs();
        sortByModifiedDesc(filelist);
        if ((filelist != null) && (filelist.size() > 0)) {
            List<String> sectionCodes = new ArrayList<>();
            List<List<BlackBoxFileItem>> sections = new ArrayList<>();
            int totalCount = 0;
            int uploadedCount = 0;

            for (File item : filelist) {
                BlackBoxFileItem fileItem = new BlackBoxFileItem();
                Matcher matcher = datePattern.matcher(item.getName());
                // Files whose names have no such run are skipped entirely and are counted in
                // neither total.
                if (matcher.find()) {
                    String dateString = matcher.group(0);
                    // A new key adds an empty list in step, so a section's position in sections
                    // always equals its key's position in sectionCodes.
                    if (!sectionCodes.contains(dateString)) {
                        sectionCodes.add(dateString);
                        sections.add(new ArrayList<BlackBoxFileItem>());
                    }
                    // Items whose bindFile returns true are tallied in uploadedCount, which is
                    // sent as arg1 of message 0.
                    if (fileItem.bindFile(item, dateString)) {
                        uploadedCount++;
                    }
                    // sections and sectionCodes grow together, so the date's index is its section.
                    sections.get(sectionCodes.indexOf(dateString)).add(fileItem);
                    totalCount++;
                }
            }

            if (sectionCodes.size() > 0) {
                // Added on the handler's thread, which reads the sections and runs a clear sent
                // before this reload first.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int index = 0;
                        for (String code : sectionCodes) {
                            adapter.addSection(code, new TrackGroup(code, sections.get(index), true));
                            index++;
                        }
                    }
                });
                // This is sent after the post on the same handler, so the sections are already
                // added when message 0 is handled. arg1 is the uploaded count and arg2 is the
                // total.
                handler.obtainMessage(0, uploadedCount, totalCount).sendToTarget();
            } else {
                // Files exist but none had a date-shaped name, so the result is reported exactly
                // like an empty list.
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessage(1);
        }

    }

    @Override
    public void run() {
        super.run();
        // loadOnly true skips clearLogs and message 2.
        if (loadOnly) {
            loadFiles();
        } else {
            clearAndReload();
        }
    }
}
