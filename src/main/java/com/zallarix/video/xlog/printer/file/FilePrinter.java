/*
 * Writes log messages to files on a background thread. println queues each message and starts the
 * worker on first use. The worker takes messages in order and calls writeLog, which gets the file
 * name from the FileNameGenerator and switches LogWriter to that file when the name changes. When
 * the LogFileLimiter says so, it rolls the file over to a ".bak" copy, then appends the formatted
 * line. LogWriter's state is used only by writeLog, which this class calls only from the worker
 * thread.
 */
package com.zallarix.video.xlog.printer.file;

import com.zallarix.video.xlog.formatter.LogFormatter;
import com.zallarix.video.xlog.internal.XlogDefaults;
import com.zallarix.video.xlog.printer.LogPrinter;
import com.zallarix.video.xlog.printer.file.limiter.LogFileLimiter;
import com.zallarix.video.xlog.printer.naming.FileNameGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FilePrinter implements LogPrinter {
    private final String logDir;//日志目录
    private final FileNameGenerator nameGenerator; //name generator for log file
    private final LogFileLimiter fileLimiter; //file limiter
    private LogFormatter formatter; //log formatter
    private LogWriter writer;
    private volatile LogWorker worker;//worker thread

    /**
     * Builder.build applies the defaults first, so the generator, limiter and formatter are
     * non-null here.
     */
    FilePrinter(Builder builder) {
        this.logDir = builder.logDir;
        this.nameGenerator = builder.nameGenerator;
        this.fileLimiter = builder.fileLimiter;
        this.formatter = builder.formatter;
        writer = new LogWriter();
        worker = new LogWorker();
        // A failed mkdirs is ignored here. LogWriter.open creates missing parent directories again
        // when it creates a file.
        createLogDir();
    }

    private void createLogDir() {
        File logdir = new File(logDir);
        if (!logdir.exists()) {
            logdir.mkdirs();
        }
    }

    @Override
    public void println(int level, String tag, String message) {
        // isRunning and start2 both lock the worker, and start2 checks running again, so
        // concurrent first calls start only one thread.
        if (!worker.isRunning()) {
            worker.start2();
        }
        // A LinkedBlockingQueue made without a capacity holds up to Integer.MAX_VALUE items, so
        // put does not wait in practice and the write happens later on the worker.
        worker.enqueue(new LogMessage(level, tag, message));
    }

    void writeLog(int level, String tag, String message) {
        String newFileName;
        String currentFileName = writer.getCurrentName();
        // A new name is requested only when no current name is set (first write, after a failed
        // open, or after a close) or when the generator says names can change.
        if (currentFileName == null || nameGenerator.isChangeable()) {
            newFileName = nameGenerator.getFileName(level, System.currentTimeMillis());
            // An empty name throws here, and the worker catches the RuntimeException and drops
            // that message.
            if (newFileName == null || newFileName.trim().length() == 0) {
                throw new IllegalArgumentException("File name should not be empty.");
            }
            if (!newFileName.equals(currentFileName)) {
                if (writer.isOpen()) {//is open need to close it
                    writer.close();
                }
                // If open fails, the message is dropped and the writer's name is cleared, so the
                // next message tries again.
                if (writer.open(newFileName)) {
                    currentFileName = newFileName;
                } else {
                    return;
                }
            }

        }
        //check limit
        File currentFile = writer.getCurrentFile();
        // Rollover closes the file, deletes any old ".bak", renames the current file to name +
        // ".bak" and reopens the same name as a new empty file, so at most one backup is kept. The
        // local currentFileName is used because close clears the writer's name.
        if (fileLimiter.shouldRollover(currentFile)) {
            writer.close();//first close file
            File bakFIle = new File(logDir, currentFileName + ".bak");
            if (bakFIle.exists()) {
                bakFIle.delete();
            }
            currentFile.renameTo(bakFIle);

            if (!writer.open(currentFileName)) {
                return;
            }
        }
        String logMsg = formatter.format(level, tag, message).toString();
        // writeLine adds a newline and flushes after every message.
        writer.writeLine(logMsg);
    }

    /**
     * Only logDir is required. Builder has no setter for the file limiter, so unless set from
     * within the package it comes from XlogDefaults.
     */
    public static class Builder {
        String logDir;
        FileNameGenerator nameGenerator;
        LogFileLimiter fileLimiter;
        LogFormatter formatter;

        public Builder(String logDir) {
            this.logDir = logDir;
        }

        public Builder setNameGenerator(FileNameGenerator nameGenerator) {
            this.nameGenerator = nameGenerator;
            return this;
        }

        public Builder setFormatter(LogFormatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public FilePrinter build() {
            applyDefaults();

            return new FilePrinter(this);
        }

        private void applyDefaults() {
            if (nameGenerator == null) {
                nameGenerator = XlogDefaults.defaultNameGenerator();
            }
            if (fileLimiter == null) {
                fileLimiter = XlogDefaults.defaultFileLimiter();
            }
            if (formatter == null) {
                formatter = XlogDefaults.defaultFormatter();
            }
        }


    }

    /**
     * Holds one println call's arguments until the worker writes them.
     */
    private class LogMessage {
        int level;
        String tag;
        String message;

        LogMessage(int level, String tag, String message) {
            this.level = level;
            this.tag = tag;
            this.message = message;
        }
    }

    private class LogWorker implements Runnable {

        /**
         * FIFO queue shared between threads calling println and the single worker thread.
         */
        private BlockingQueue<LogMessage> queue = new LinkedBlockingQueue<LogMessage>();
        /**
         * Set true when the thread starts and false only when the thread is interrupted. Both
         * reads and writes happen under this worker's lock.
         */
        private volatile boolean running;

        /**
         * An interrupt during put drops the message after its stack trace is printed.
         */
        void enqueue(LogMessage msg) {
            try {
                queue.put(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        boolean isRunning() {
            synchronized (this) {
                return running;
            }
        }

        void start2() {
            synchronized (this) {
                if (running) {
                    return;
                }
                // running is set inside the lock right after the start, so a second start2 returns
                // early.
                new Thread(this).start();
                running = true;
            }
        }

        @Override
        public void run() {
            LogMessage msg;
            try {
                // take() waits for a message and never returns null, so the loop ends only when
                // the thread is interrupted.
                while ((msg = queue.take()) != null) {
                    try {
                        writeLog(msg.level, msg.tag, msg.message);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Clearing running lets the next println start a new thread on this same worker.
                // Messages left in the queue stay there for that thread.
                synchronized (this) {
                    running = false;
                }
            }
        }
    }

    /**
     * Tracks the one open file. open sets currentName and currentFile, and a failure or close
     * clears them. isOpen checks only the stream.
     */
    private class LogWriter {
        private String currentName;
        private File currentFile;
        private BufferedWriter fileWriter;

        boolean isOpen() {
            return fileWriter != null;
        }

        String getCurrentName() {
            return currentName;
        }

        File getCurrentFile() {
            return currentFile;
        }

        /**
         * Sets the name and file first, then creates any missing parent directories and the file.
         * On an IOException, or if the stream can't open, it clears both and returns false.
         */
        boolean open(String fileName) {
            this.currentName = fileName;
            this.currentFile = new File(logDir, fileName);
            if (!currentFile.exists()) {
                try {
                    File parent = currentFile.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    currentFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    currentName = null;
                    currentFile = null;
                    return false;
                }
            }
            try {
                // Opens in append mode, so earlier content survives each reopen.
                fileWriter = new BufferedWriter(new FileWriter(currentFile, true));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentName = null;
            currentFile = null;
            return false;
        }

        /**
         * Returns true when nothing was open. The finally block clears the stream, name and file
         * even when close throws.
         */
        boolean close() {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    fileWriter = null;
                    currentName = null;
                    currentFile = null;
                }
                return false;
            }
            return true;
        }

        void writeLine(String line) {

            try {
                fileWriter.write(line);
                fileWriter.newLine();
                fileWriter.flush();
            } catch (IOException e) {
                // An IOException is printed and the line is lost, but the file stays open.
                e.printStackTrace();
            }


        }
    }
}
