/*
 * Appends timestamped messages to hourly text files in two folders on external storage, one for
 * errors and one for punches, and removes old files from those folders by age. The write methods
 * create the folder and the file on demand. The delete methods walk the folder tree and remove
 * files last modified before a cutoff. Every public method catches its own exceptions, so a
 * logging failure never reaches the caller.
 */
package com.rentevan.mfstab_minop.device;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppLogger {

    static String errorLogPath = "/Android/data/com.rentevan.mfstab_minop/MFSTAB_MINOP/LOG/ERRORLOG";
    static String punchLogPath = "/Android/data/com.rentevan.mfstab_minop/MFSTAB_MINOP/LOG/PUNCHLOG";

    /**
     * Both directories are resolved once, when the class loads, by appending a fixed relative path
     * to the external storage root.
     */
    static String errorLogDirectory = Environment.getExternalStorageDirectory().getPath()+errorLogPath;
    static String punchLogDirectory = Environment.getExternalStorageDirectory().getPath()+punchLogPath;
    /**
     * Depth-first walk that returns only files, never directories. If listing fails, the exception
     * is swallowed and the files collected so far are returned, so the result is never null.
     */
    private static List<File> listFilesRecursive(File rootPath) {
        List<File> result = new ArrayList<File>();
        try {
            File[] filesAndDirs = rootPath.listFiles();
            for (File file : filesAndDirs) {
                if (file.isDirectory())
                    result.addAll(listFilesRecursive(file));
                else
                    result.add(file);
            }
        }catch (Exception ignored){}
        return result;
    }

    @SuppressLint("WrongConstant")
    public static void deleteOldErrorLogs(int dayOffset) { try {
        File logdirectory = new File(errorLogDirectory);
        if (logdirectory.exists()) {
            List<File> allFiles = listFilesRecursive(logdirectory);
            if (allFiles != null && allFiles.size() > 0) {

                Calendar pastCal = Calendar.getInstance();
                // The cutoff is computed once, before the loop, so every file is compared against
                // the same instant.
                pastCal.add(Calendar.DAY_OF_YEAR, dayOffset);
                for (int i = 0; i < allFiles.size(); i++) {
                    File file = allFiles.get(i);
                    Date lastModDate = new Date(file.lastModified());
                    if (lastModDate.before(pastCal.getTime())) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    } catch (Exception e) {
        try {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    }

    @SuppressLint("SimpleDateFormat")

    public static void writeErrorLog(String message) {
        try {
            String fName = "ErrorLog_";
            // The file name changes every hour: messages at 14:35 and 14:59 share one file, and a
            // message at 15:00 starts a new one.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
            Date todayDate = new Date();
            String thisDate = sdf.format(todayDate);


            String fileName = errorLogDirectory + "/" + fName + thisDate + ".txt";

            boolean isNewFile = false;
            // Hyphens separate the time parts in the entry timestamp, unlike the colons used by
            // DeviceInfo.getCurrentDateTime.
            SimpleDateFormat punchTime = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            Date punchedDate = new Date();
            String logDateTime = punchTime.format(punchedDate);
            File logdirectory = new File(errorLogDirectory);
            if (!logdirectory.exists()) {
                logdirectory.mkdirs();
            }

            File logfile = new File(fileName);
            if (!logfile.exists()) {
                logfile.createNewFile();
                isNewFile = true;
            }

            // Opens the file in append mode so earlier entries in the same hourly file are kept.
            FileOutputStream fos = new FileOutputStream(logfile, true);

            OutputStreamWriter myOutWriter = new OutputStreamWriter(fos);

            // A new file gets no leading newline, so its first line is a timestamp. Later entries
            // are separated by a newline.
            if (isNewFile) {
                myOutWriter.append(logDateTime + "\n" + message);
            } else {
                myOutWriter.append("\n" + logDateTime + "\n" + message);
            }

            myOutWriter.flush();
            myOutWriter.close();

        } catch (Exception e) {
        }
        ;
    }

    @SuppressLint("WrongConstant")
    public static void deleteOldPunchLogs(int dayOffset) { try {
        File logdirectory = new File(punchLogDirectory);
        if (logdirectory.exists()) {
            List<File> allFiles = listFilesRecursive(logdirectory);
            if (allFiles != null && allFiles.size() > 0) {

                Calendar pastCal = Calendar.getInstance();
                pastCal.add(Calendar.DAY_OF_YEAR, dayOffset);
                for (int i = 0; i < allFiles.size(); i++) {
                    File file = allFiles.get(i);
                    Date lastModDate = new Date(file.lastModified());
                    if (lastModDate.before(pastCal.getTime())) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    } catch (Exception e) {
        try {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    }

    @SuppressLint("SimpleDateFormat")
    public static void writePunchLog(String message) {
        try {
            String fName = "PunchLog_";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
            Date todayDate = new Date();
            String thisDate = sdf.format(todayDate);


            String fileName = punchLogDirectory + "/" + fName + thisDate + ".txt";

            boolean isNewFile = false;
            SimpleDateFormat punchTime = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            Date punchedDate = new Date();
            String logDateTime = punchTime.format(punchedDate);
            File logdirectory = new File(punchLogDirectory);
            if (!logdirectory.exists()) {
                logdirectory.mkdirs();
            }

            File logfile = new File(fileName);
            if (!logfile.exists()) {
                logfile.createNewFile();
                isNewFile = true;
            }

            FileOutputStream fos = new FileOutputStream(logfile, true);

            OutputStreamWriter myOutWriter = new OutputStreamWriter(fos);

            if (isNewFile) {
                myOutWriter.append(logDateTime + "\n" + message);
            } else {
                myOutWriter.append("\n" + logDateTime + "\n" + message);
            }

            myOutWriter.flush();
            myOutWriter.close();

        } catch (Exception e) {
        }
        ;
    }



}
