/*
 * Appends deployment log lines to DMOut.log in a configured directory, with one DMLogger per
 * thread, so directory, size limit and message buffer belong to the calling thread. Callers set
 * the directory through getLogger(dirName, size, keepMsgs) and then call log or logException. Each
 * line is tab-separated timestamp, host, thread, type and text, and the file is opened, written
 * and closed on every call after checkLogFile has had a chance to rename an oversized file.
 * getLogFile reads back the tail of the same file.
 */
package com.ibm.cf.unpack;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.filenet.p8.util.HostName;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;

public class DMLogger
{
    private static final CFMLogger _logger = CFMLogger.getLogger(DMLogger.class.getName());
    private static final String CLS = "DMLogger";
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static ThreadLocal<SimpleDateFormat> sdfTL = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        public SimpleDateFormat initialValue()
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ssZ");
            sdf.setTimeZone(TimeZone.getDefault());
            return sdf;
        }
    };
    /**
     * Each thread gets its own logger, so settings from getLogger(dirName, size, keepMsgs) apply
     * only to that thread.
     */
    private static ThreadLocal<DMLogger> loggerTL = new ThreadLocal<DMLogger>()
    {
        @Override
        public DMLogger initialValue()
        {
            return new DMLogger();
        }
    };
    private String m_dirName;
    /**
     * Size limit in bytes above which checkLogFile renames the log.
     */
    private long filesize = 5000000;
    private static final String FILENAME = "DMOut.log";
    /**
     * Fixed when the logger is created; rotated files are named from this time, not the time of
     * rotation.
     */
    private Date startTime = new Date();
    /**
     * Countdown of messages before the size is checked; reset to LOG_MSG_COUNT only after a
     * successful rename.
     */
    private int count = 50;
    private static final int LOG_MSG_COUNT = 50;
    private boolean firstTime = true;

    private List<String> msgs = new ArrayList<String>();

    private boolean keepMsgs = false;

    private static final ThreadLocal<SimpleDateFormat> fileDateFormatter = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        public synchronized SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat("yy.MM.dd_HH.mm.ss");
        }
    };

    public static String time()
    {
        return sdfTL.get().format(new Date());
    }

    /**
     * Returns at most the last truncateAt bytes as UTF-8 text, 0 meaning 50000, and returns error
     * text with a hint instead of throwing when the file cannot be read. For a 120000 byte file
     * and truncateAt 50000, reading starts at byte 70000 and everything up to the first newline is
     * dropped so output begins at a whole line; if that leaves nothing, the whole tail is
     * returned.
     */
    public static String getLogFile(String dirName, int truncateAt)
    {
        if (truncateAt == 0)
        {
            truncateAt = 50000;
        }
        RandomAccessFile raf = null;
        StringBuffer out = new StringBuffer();
        try
        {
            // read the last bytes
            raf = new RandomAccessFile(new File(dirName, FILENAME), "r");
            long fsize = raf.length();
            long toRead = Math.min(fsize, truncateAt);
            long startAt = fsize - toRead;
            raf.seek(startAt);

            byte[] bytes = new byte[(int) toRead];
            raf.read(bytes);
            String tempResult = new String(bytes, "UTF-8");
            if (fsize > truncateAt)
            {
                // skip the truncated bytes
                int index = 0;
                while (index < tempResult.length())
                {
                    if (tempResult.charAt(index) != '\n')
                    {
                        index += 1;
                    }
                    else
                    {
                        break;
                    }
                }
                if (index < tempResult.length() - 1)
                {
                    out.append(tempResult.substring(index + 1));
                }
                if (out.length() == 0)
                {
                    out.append(tempResult);
                }
            }
            else
            {
                out.append(tempResult);
            }
        }
        catch (IOException e)
        {
            out.append(e.getLocalizedMessage()).append("\n");
            out.append("The log file will be created when verifying system configuration and connection or deploying a content pack from the Counter Fraud System Management console.\n");
        }
        finally
        {
            if (raf != null)
            {
                try
                {
                    raf.close();
                }
                catch (Exception e)
                {

                }
            }
        }
        return out.toString();
    }

    public static DMLogger getLogger()
    {
        return loggerTL.get();
    }

    /**
     * A null dirName keeps the current directory and size limit. With keepMsgs false the buffer is
     * cleared; with true, earlier messages from this thread stay and new ones are added.
     */
    public static DMLogger getLogger(String dirName, long size, boolean keepMsgs)
    {
        DMLogger logger = loggerTL.get();
        if (dirName != null)
        {
            logger.setParams(dirName, size);
        }
        logger.keepMsgs = keepMsgs;
        if (!keepMsgs)
        {
            logger.msgs.clear();
        }
        return logger;
    }

    private void setParams(String dir, long size)
    {
        m_dirName = dir;
        filesize = size;
    }

    /**
     * Because count-- runs on every call, the size is first checked on the 51st message and then
     * on every message until a rename succeeds. The file becomes DMOut_<start time>.log; as
     * startTime never changes, a later rotation finds that name taken and tries .0 to .9 appended
     * after .log.
     */
    private synchronized void checkLogFile() throws IOException
    {
        File f = new File(m_dirName, FILENAME);
        if (count-- <= 0 && f.length() > filesize)
        {
            String dirName = f.getCanonicalPath();
            StringBuilder newFilename = new StringBuilder(dirName.substring(0, dirName.lastIndexOf(".log")));
            newFilename.append("_").append(fileDateFormatter.get().format(startTime)).append(".log");
            String s = newFilename.toString();
            int i = 0;
            File nF = new File(newFilename.toString());
            while (nF.exists() && i < 10)
            {
                nF = new File(new StringBuilder(newFilename).append(".").append(i++).toString());
            }

            if (nF != null && f.renameTo(nF))
            {
                count = LOG_MSG_COUNT;
            }
        }
    }

    /**
     * The caller's format is applied first, so a mismatched format throws here and the message is
     * dropped by the caller's catch.
     */
    private String formatMessage(LogType type, String msg, Object... args) throws IOException
    {
        String s = String.format(msg, args);
        checkLogFile();
        return String.format("%s\t%s\t%s\t%s\t%s",
                sdfTL.get().format(new Date()), HostName.getLocalHostName(),
                Thread.currentThread().getName(),
                type, s);
    }

    /**
     * Only the first call for this logger announces the path and creates missing parent
     * directories. The writer appends in UTF-8 and the caller must close it.
     */
    private PrintWriter getPrintWriter() throws IOException
    {
        File f = new File(m_dirName, FILENAME);
        if (firstTime)
        {
            _logger.info(String.format("Writing Deployment Manager logs to %s\n", f.getAbsolutePath()));
            firstTime = false;
            if (!f.exists())
            {
                f.getParentFile().mkdirs();
            }
        }
        PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8")));
        return pw;
    }

    /**
     * Returns the live buffer, not a copy; it grows only while keepMsgs is true.
     */
    public List<String> getMsgs()
    {
        return msgs;
    }

    /**
     * Writes the lines unchanged, without timestamp, rotation check or buffering; null or empty
     * lists do nothing and errors are ignored.
     */
    public void logList(List<String> msgs)
    {
        if (msgs == null || msgs.size() == 0)
        {
            return;
        }
        PrintWriter pw = null;
        try
        {
            pw = getPrintWriter();
            for (String s : msgs)
            {
                pw.println(s);
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (pw != null)
            {
                try
                {
                    pw.close();
                }
                catch (Exception ee)
                {
                }
            }
        }
    }
    /**
     * cls and method are ignored.
     */
    public void log(LogType type, String cls, String method, String logFormat, Object... args)
    {
        log(type, logFormat, args);
    }
    /**
     * Any exception is swallowed, so logging never fails the caller.
     */
    public void log(LogType type, String logFormat, Object... args)
    {
        try
        {
            String logMsg = formatMessage(type, logFormat, args);
             if (_logger.isLoggable(Level.FINEST))
                _logger.logp(Level.FINEST, CLS, "log", logMsg);
            writeToFile(logMsg);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * The message is buffered only if the writer could be opened.
     */
    private void writeToFile(String logMsg)
    {
        PrintWriter pw = null;
        try
        {
            pw = getPrintWriter();
            pw.println(logMsg);
            if (keepMsgs)
            {
                msgs.add(logMsg);
            }
        }
        catch (Exception e)

        {

        }
        finally
        {
            if (pw != null)
            {
                try
                {
                    pw.close();
                }
                catch (Exception ee)
                {
                }
            }
        }
    }

    public void logException(Throwable t, String cls, String method, String logFormat, Object... args)
    {
        logException(t, logFormat, args);
    }

    /**
     * Logs at SEVERE with the stack trace after a tab and "Ex="; a null Throwable raises an
     * exception that is swallowed, so nothing is written.
     */
    public void logException(Throwable t, String logFormat, Object... args)
    {
        try
        {
            StringWriter sw = new StringWriter();
            String logMsg = formatMessage(LogType.SEVERE, logFormat, args);
            sw.write(logMsg + "\tEx=");
            t.printStackTrace(new PrintWriter(sw));
             if (_logger.isLoggable(Level.FINEST))
                _logger.logp(Level.FINEST, CLS, "log", logMsg, t);
            writeToFile(sw.getBuffer().toString());
        }
        catch (Exception e)
        {

        }
    }

    public enum LogType
    {
        START, STOP, INFO, WARN, SEVERE
    }
}
