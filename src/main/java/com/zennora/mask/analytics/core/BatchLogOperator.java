/*
 * Buffers analytics events into per-type log files on disk and periodically hands finished files
 * to a BatchLogAssistor for upload. Callers post events with addEventLog and request uploads with
 * submitLogs. Both run as messages on one background HandlerThread, so writes, renames and
 * directory scans run one at a time. Each file moves through suffixes: .temp while a process
 * appends to it, .txt once its size or age limit is reached, and .lock while an upload is in
 * flight. It is deleted when the upload reports true, or renamed back to .txt on error. File names
 * start with a timestamp, which later drives the age checks, expiry and upload order.
 */
package com.zennora.mask.analytics.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.zennora.mask.analytics.Debug;
import com.zennora.mask.comm.util.NetworkUtil;
import com.zennora.mask.analytics.util.SystemTimeUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * bacth mode manager
 */
public class BatchLogOperator {

    private static final String TAG = Debug.DEBUG_TAG + BatchLogOperator.class.getSimpleName();

    private static final String textSuffix = "txt";
    private static final String tempSuffix = "temp";
    private static final String lockSuffix = "lock";

    /**
     * This is the two-minute delay between automatic upload passes; each pass schedules the next
     * one.
     */
    private static final int LOOP_TIME = 120 * 1000;
    /**
     * This is the delay used by submitLogs(false), so several quick requests collapse into one
     * pass three seconds after the last.
     */
    private static final int FORCE_LOOP_TIME = 3000;

    private static final int MSG_WHAT_ADD_EVENT_LOG = 1;
    private static final int MSG_WHAT_UPLOAD = 2;


    /**
     * getFileName and getCreateTimeFromLogFile share this pattern; changing it breaks parsing of
     * the files already on disk.
     */
    private final FastDateFormat dateFormat;

    private final AnalyticsConfigs analyticsConfig;

    private final Context context;

    //写入日志操作
    private BatchLogOperator.WirteLogOperator wirteLogOperator;

    //读取上传日志操作
    private BatchLogOperator.ReadLogOperator readLogOperator;

    //提供日志头部并负责上传
    private BatchLogAssistor batchLogAssistor;

    /**
     * Optional override set through setLogDir; while it is null, the directory from the config is
     * used.
     */
    private File logDir = null;

    /**
     * isReadThread decides whether this instance also scans and uploads; without it only writing
     * happens and submitLogs does nothing. Both operators use the looper of a new background
     * thread, so their messages run one at a time in the order they were posted.
     */
    public BatchLogOperator(Context context, AnalyticsConfigs analyticsConfig, BatchLogAssistor batchLogAssistor, boolean isReadThread) {
        this.context = context;
        this.analyticsConfig = analyticsConfig;
        this.batchLogAssistor = batchLogAssistor;

        //格式化文件
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US);

        HandlerThread thread = new HandlerThread("analytics_thread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        wirteLogOperator = new WirteLogOperator(thread.getLooper());

        if (isReadThread) {
            readLogOperator = new ReadLogOperator(thread.getLooper());
        }
    }

    public void addEventLog(AnalyticItem analyticItem) {
        if (wirteLogOperator != null) {
            wirteLogOperator.addEventLog(analyticItem);
        }
    }

    /**
     * A writable file is ready for submission once it reaches the type's size limit, or once its
     * name timestamp is at least the type's interval away from now. Example: with sizeLimit 51200
     * and interval 60000, a 10 KB file created 90 s ago is ready by age.
     */
    private boolean checkSubmitFile(File file, AnalyticType analyticType) {

        if (file == null || analyticType == null) {
            return false;
        }

        //检查文件大小
        if (file.length() >= analyticsConfig.getSizeLimit(analyticType)) {
            return true;
        }

        //检查文件创建时间
        long t = getCreateTimeFromLogFile(file);

        // abs also treats future timestamps as old. A name that fails to parse yields 0, which
        // makes the gap huge, so such a file counts as ready.
        long gap = Math.abs(t - SystemTimeUtil.getCurrentTimeMillis());

        if (gap >= analyticsConfig.getInterval(analyticType)) {
            return true;
        }

        return false;
    }

    /**
     * Recovers the creation time by parsing, with dateFormat, the part of the name before the last
     * '@'; a parse failure gives 0.
     */
    private long getCreateTimeFromLogFile(File file) {

        if (file == null) {
            return 0;
        }

        String name = file.getName();
        int _index = name.lastIndexOf("@");
        String nameStr = name.substring(0, _index);

        try {
            Date date = dateFormat.parse(nameStr);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    private File getExistsCanWriteFile(File baseDir, String processName) {

        if (baseDir == null || !baseDir.exists()) {
            return null;
        }

        File[] decorateFiles = baseDir.listFiles(new BatchLogOperator.LogFileNameFilter(tempSuffix, processName));

        if (decorateFiles == null || decorateFiles.length <= 0) {
            return null;
        }

        for (File f : decorateFiles) {
            if (f != null && f.exists()) {
                return f;
            }
        }

        return null;
    }

    /**
     * Lists the .temp files of every process, so the reader promotes files whichever process wrote
     * them.
     */
    private File[] getExistsCanWriteFiles(File baseDir) {

        if (baseDir == null || !baseDir.exists()) {
            return null;
        }

        return baseDir.listFiles(new BatchLogOperator.LogFileNameFilter(tempSuffix));
    }


    /**
     * processName already carries the leading '@' from getProcessName, and
     * getCreateTimeFromLogFile relies on that '@' to split off the timestamp.
     */
    private String getFileName(String processName) {
        /**
         * 文件格式： /2018-12-01-02-12-10-016@process.temp  :  yyyy-MM-dd-HH-mm-ss-SSS@进程名.temp
         */
        long time = SystemTimeUtil.getCurrentTimeMillis();
        return dateFormat.format(time) + processName + "." + tempSuffix;
    }


    private File getLogDir() {
        File file;
        if (logDir != null) {
            file = logDir;
        } else {
            file = new File(analyticsConfig.logDir);
        }
        return file;
    }

    /**
     * Each type gets a subdirectory named after its code, for example <logDir>/1000 for
     * USER_ACTION.
     */
    private File getLogDir(AnalyticType analyticType) {
        return new File(getLogDir(), String.valueOf(analyticType.value));
    }


    /**
     * If the process name lookup yields "", this is just "@", and the writer's filter then matches
     * only the .temp files whose process name was blank too.
     */
    private String getProcessName() {
        return "@" + FileLog.getCurrProcessName(context);
    }

    /**
     * A null argument is ignored and the previous directory is kept.
     */
    public void setLogDir(File dir) {
        if (dir == null) {
            return;
        }
        this.logDir = dir;
    }

    /**
     * This has no effect unless the instance was built with isReadThread true.
     */
    public void submitLogs(boolean isImmediately) {
        if (readLogOperator != null) {
            readLogOperator.submitLogs(isImmediately);
        }
    }

    /**
     * Renames x.temp to x.txt in the same folder, which makes it visible to the uploader; the "$"
     * anchor replaces only the trailing suffix. On a failed rename it returns false and the file
     * stays .temp.
     */
    private boolean submitFile(File oldFile) {
        String name = oldFile.getAbsolutePath();
        String newName = name.replaceFirst(tempSuffix + "$", textSuffix);
        return oldFile.renameTo(new File(newName));
    }


    /**
     * 负责写入日志
     */
    class WirteLogOperator implements Handler.Callback {

        private Handler handler;

        public WirteLogOperator(Looper looper) {
            handler = new Handler(looper, this);
        }

        /**
         * Drops null items and posts the rest to the background handler, so this returns before
         * anything is written.
         */
        public void addEventLog(AnalyticItem analyticItem) {

            if (analyticItem == null) {
                return;
            }

            handler.obtainMessage(MSG_WHAT_ADD_EVENT_LOG, 0, 0, analyticItem)
                    .sendToTarget();
        }

        private void doAddEventLog(AnalyticItem analyticItem) {
            if (analyticItem != null) {
                doWriteEventLog(analyticItem);
            }
        }

        /**
         * Reuses this process's current .temp file unless it is ready for submission. A ready file
         * is renamed to .txt and a fresh file is created; if that rename fails, the event still
         * goes into the old file. A missing directory is created first. Null is returned when that
         * or file creation fails, and the event is then dropped.
         */
        private File getEventLogFile(AnalyticType analyticType) {

            File f = null;

            try {
                //首先获取当前可以写入的目录
                File baseDir = getLogDir(analyticType);
                String processName = getProcessName();

                String name = null;

                //如果日志目录存在
                if (baseDir.exists()) {
                    //检查当前目录下是否存在可以写得文件
                    File file = getExistsCanWriteFile(baseDir, processName);

                    if (file != null) {
                        boolean needSubmitFile = checkSubmitFile(file, analyticType);

                        //需要提交之前的文件
                        //若当前文件提交失败，则记录在之前文件.
                        if (needSubmitFile) {
                            if (!submitFile(file)) {
                                return file;
                            }
                        } else {
                            return file;
                        }
                    }

                    //新建一个文件记录日志
                    name = getFileName(processName);
                } else {
                    //生成文件
                    if (!baseDir.mkdirs()) {
                        return null;
                    } else {
                        name = getFileName(processName);
                    }
                }

                f = createNewFile(baseDir, name);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return f;
        }

        /**
         * createNewFile reports false when a file of that name already exists; then null is
         * returned and no header is written. Only files created here get the assistor's header as
         * their first line.
         */
        private File createNewFile(File dir, String name) throws IOException {

            File f = new File(dir, name);

            boolean ret = f.createNewFile();

            if (ret) {
                addLogHeader(f);
                return f;
            }

            return null;
        }

        /**
         * The only caller is handleMessage on the handler thread; synchronized adds a lock on the
         * operator object around each write.
         */
        private synchronized void doWriteEventLog(AnalyticItem analyticItem) {

            if (analyticItem == null) {
                return;
            }
            File f = getEventLogFile(analyticItem.logType);

            if (f == null) {
                return;
            }

            appendWriteContent(f, analyticItem.content);
        }


        /**
         * 添加日志头部
         *
         * @param file
         */
        private void addLogHeader(File file) {
            // Without an assistor the header is an empty string, so the file still starts with a
            // blank line.
            String header = batchLogAssistor == null ? "" : batchLogAssistor.getLogHeader();
            appendWriteContent(file, header);
        }

        /**
         * Opens the file in append mode for each call and closes it again, so nothing stays open
         * between events. Every call adds a line separator after the content. IO errors are
         * printed and swallowed.
         */
        private void appendWriteContent(File file, String content) {
            if (file == null) {
                return;
            }

            FileWriter fileWriter = null;
            BufferedWriter bufferedWriter = null;

            try {

                fileWriter = new FileWriter(file, true);

                bufferedWriter = new BufferedWriter(fileWriter);

                bufferedWriter.write(content);
                bufferedWriter.newLine();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {

                    if (bufferedWriter != null) {
                        bufferedWriter.close();
                    }

                    if (fileWriter != null) {
                        fileWriter.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only MSG_WHAT_ADD_EVENT_LOG is acted on, and every message is reported as handled.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_ADD_EVENT_LOG:
                    doAddEventLog((AnalyticItem) msg.obj);
                    break;
            }
            return true;
        }
    }


    /**
     * 读取日志文件
     */
    class ReadLogOperator implements Handler.Callback {

        private Handler handler;

        /**
         * It first turns any leftover .lock files back into .txt, so files locked by an earlier
         * run become uploadable again, and then schedules the first upload pass.
         */
        public ReadLogOperator(Looper looper) {
            handler = new Handler(looper, this);

            //自检按
            resetLockFiles();

            //开始轮训上传
            innerLoopUploadLog();
        }

        private void resetLockFiles() {
            for (AnalyticType analyticType : AnalyticType.values()) {

                //获取日志目录
                File baseDir = getLogDir(analyticType);

                if (baseDir == null || !baseDir.exists()) {
                    continue;
                }

                File[] files = baseDir.listFiles(new LogFileNameFilter(lockSuffix));

                if (files == null || files.length <= 0) {
                    continue;
                }

                for (File f : files) {
                    if (f != null && f.exists()) {
                        unLockFile(f);
                    }
                }
            }
        }

        /**
         * Called after every pass, which keeps the two-minute loop running for the life of the
         * thread.
         */
        private void innerLoopUploadLog() {
            sendUploadMessage(false, LOOP_TIME);
        }

        /**
         * With true, the pass runs now and promotes every .temp file regardless of limits. With
         * false, it waits FORCE_LOOP_TIME and promotes only files that pass checkSubmitFile.
         */
        public void submitLogs(boolean isImmediately) {
            sendUploadMessage(isImmediately, isImmediately ? 0 : FORCE_LOOP_TIME);
        }

        /**
         * Removing any pending MSG_WHAT_UPLOAD first keeps at most one pass queued, so a later
         * call replaces the earlier schedule, including the regular loop. The flag travels as the
         * message object.
         */
        private void sendUploadMessage(boolean isImmediately, int time) {
            handler.removeMessages(MSG_WHAT_UPLOAD);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_WHAT_UPLOAD, isImmediately), time);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_UPLOAD:
                    boolean needSubmit = (boolean) msg.obj;
                    doUpload(needSubmit);
                    innerLoopUploadLog();
                    break;
            }
            return true;
        }

        /**
         * Ready .temp files are promoted first so they are uploaded in the same pass. Promotion
         * happens even offline; only the uploads wait for a network. Types marked onlyWifi are
         * skipped unless wifi is connected.
         */
        private void doUpload(boolean needSubmit) {

            //检查所有完成写入的文件
            submitWriteingFiles(needSubmit);

            //网络不可用不提交
            if (!NetworkUtil.isNetworkAvailable(context)) {
                return;
            }

            //遍历需要上传到日志
            for (AnalyticType analyticType : AnalyticType.values()) {

                if (!NetworkUtil.isWifiConnected(context) && analyticsConfig.isOnlyWifi(analyticType)) {
                    continue;
                }
                //获取日志目录
                File baseDir = getLogDir(analyticType);

                if (baseDir == null || !baseDir.exists()) {
                    continue;
                }
                //扫描未提交的日志文件
                File[] files = baseDir.listFiles(new LogFileNameFilter(textSuffix));

                // As a side effect, filterFiles deletes expired and surplus files, and it returns
                // at most 10 files to upload.
                List<File> validFiles = filterFiles(analyticsConfig.getExpiresTime(analyticType), files);

                if (validFiles == null || validFiles.isEmpty()) {
                    continue;
                }

                for (File f : validFiles) {
                    if (f != null && f.exists()) {
                        uploadFile(analyticType, f);
                    }
                }
            }
        }

        /**
         * 提交正在写入得文件
         *
         * @param needSubmit
         */
        private void submitWriteingFiles(boolean needSubmit) {

            // With needSubmit true, every .temp file of every process is renamed to .txt;
            // otherwise only files passing checkSubmitFile are renamed. A failed rename is ignored
            // and tried again on the next pass.
            for (AnalyticType analyticType : AnalyticType.values()) {
                //检查所有目录中正在写入的文件
                File baseDir = getLogDir(analyticType);

                File[] files = getExistsCanWriteFiles(baseDir);

                if (files == null || files.length <= 0) {
                    continue;
                }

                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f != null && f.exists()) {

                        boolean isSubmitFile = needSubmit ? needSubmit : checkSubmitFile(f, analyticType);

                        if (isSubmitFile) {
                            submitFile(f);
                        }
                    }
                }
            }
        }

        /**
         * 提交文件
         *
         * @param analyticType
         * @param file
         */
        private void uploadFile(final AnalyticType analyticType, File file) {
            if (file == null || !file.exists()) {
                return;
            }

            // An empty file has nothing to send, not even a header, so it is removed instead of
            // uploaded.
            if (file.length() == 0) {
                file.delete();
                return;
            }

            // Renaming to .lock hides the file from later .txt scans while the upload is pending;
            // if the rename fails, the .txt file itself is passed on.
            final File lockFile = lockFile(file);

            if (batchLogAssistor != null) {
                // The upload and its callbacks run on AnalyticsSchedulers' scheduler rather than
                // the handler thread, so this call returns before the upload ends.
                batchLogAssistor.synUploadFile(analyticType.value,
                        lockFile)
                        .unsubscribeOn(AnalyticsSchedulers.getScheduler())
                        .subscribeOn(AnalyticsSchedulers.getScheduler())
                        .observeOn(AnalyticsSchedulers.getScheduler())
                        .doOnSubscribe(new io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>() {
                            @Override
                            public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                            }
                        })
                        .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                                       @Override
                                       public void accept(Boolean result) throws Exception {
                                           // The file is deleted only on a true result.
                                           if (result) {
                                               //如果提交成功则直接删除文件
                                               lockFile.delete();
                                           }
                                       }
                                   },
                                new io.reactivex.functions.Consumer<Throwable>() {
                                    // On error the file is renamed back to .txt, so a later pass
                                    // picks it up again.
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        //上传失败则解锁文件，等待下次重试
                                        unLockFile(lockFile);
                                    }
                                });
            }
        }

        /**
         * Returns the renamed .lock file, or the original file when the rename fails.
         */
        private File lockFile(File file) {
            String name = file.getAbsolutePath();
            String newName = name.replaceFirst(textSuffix + "$", lockSuffix);

            File f = new File(newName);

            boolean a = file.renameTo(f);

            if (a) {
                return f;
            }

            return file;
        }

        /**
         * Reverses lockFile by swapping the trailing .lock for .txt, and returns whether the
         * rename succeeded.
         */
        private boolean unLockFile(File file) {
            String name = file.getAbsolutePath();
            String newName = name.replaceFirst(lockSuffix + "$", textSuffix);

            File f = new File(newName);

            return file.renameTo(f);
        }


        private void deleteFile(File file) {
            if (file == null || !file.exists()) {
                return;
            }
            file.delete();
        }

        /**
         * Keys the files by their name timestamp, deletes those older than expiresTime, and
         * returns up to 10 of the rest. With 10 or fewer left they come back in map order. With
         * more, they are sorted newest first, the 10 newest are kept and the older ones deleted.
         * Example: 13 fresh files give the 10 newest, and the 3 oldest are removed. Null means
         * nothing is left.
         */
        private List<File> filterFiles(long expiresTime, File[] files) {

            Map<Long, File> map = getFilesByMap(files);

            if (map == null || map.isEmpty()) {
                return null;
            }

            //过滤过期文件
            List<Long> keyList = new ArrayList<>();
            // A timestamp of 0 from an unparsable name is far from now, so such a file is deleted
            // unless expiresTime exceeds the current epoch time.
            long now = System.currentTimeMillis();

            //遍历map获取keylist
            Iterator<Long> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                long time = iterator.next();
                long gap = Math.abs(now - time);
                if (gap > expiresTime) {
                    //如果过期了，则直接抛弃
                    deleteFile(map.get(time));
                    // Removing through the iterator keeps the loop valid while the map shrinks.
                    iterator.remove();
                } else {
                    keyList.add(time);
                }
            }

            if (keyList.isEmpty()) {
                return null;
            }

            int size = keyList.size();

            if (size <= 10) {
                List<File> fileList = new ArrayList<>(size);
                for (int i = 0; i < keyList.size(); i++) {
                    fileList.add(map.get(keyList.get(i)));
                }
                return fileList;
            }

            Collections.sort(keyList, new Comparator<Long>() {
                @Override
                public int compare(Long o1, Long o2) {
                    // This gives descending order, so later timestamps come first.
                    return o1 < o2 ? 1 : -1;
                }
            });

            List<File> fileList = new ArrayList<>(10);

            for (int i = 0; i < keyList.size(); i++) {
                File f = map.get(keyList.get(i));
                if (i < 10) {
                    fileList.add(f);
                } else {
                    deleteFile(f);
                }
            }

            return fileList;
        }

        /**
         * Files whose names give the same timestamp share one key, and the one later in the array
         * replaces the earlier.
         */
        private Map<Long, File> getFilesByMap(File[] files) {
            if (files == null || files.length == 0) {
                return null;
            }

            Map<Long, File> map = new HashMap<>();

            for (int i = 0; i < files.length; i++) {
                long t = getCreateTimeFromLogFile(files[i]);
                map.put(t, files[i]);
            }

            return map;
        }
    }


    static class LogFileNameFilter implements FilenameFilter {
        private String suffix;
        private String processName;

        public LogFileNameFilter(String suffix) {
            this.suffix = suffix;
        }

        public LogFileNameFilter(String suffix, String processName) {
            this.suffix = suffix;
            this.processName = processName;
        }

        @Override
        public boolean accept(File dir, String name) {
            // Without a process name, any file with the suffix matches, whichever process wrote
            // it.
            if (processName == null) {
                return name.endsWith(suffix);
            }
            return name.endsWith(processName + "." + suffix);
        }
    }

    /**
     * the receiver of log data
     */
    public interface BatchLogAssistor {
        /**
         * add head log action
         */
        String getLogHeader();

        /**
         * envoke upload method and return true or false when finishing upload task
         *
         * @param analyticType
         * @param file
         */
        io.reactivex.Observable<Boolean> synUploadFile(String analyticType, File file);
    }
}
