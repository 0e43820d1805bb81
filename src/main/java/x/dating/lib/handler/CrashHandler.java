package x.dating.lib.handler;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import x.dating.lib.app.XApp;
import x.dating.lib.utils.PackageUtils;

/**
 * Appends every uncaught exception to a log file in the app's files directory, then hands it on
 * to the handler that was installed before, so the app still stops as usual. The log is read by
 * the crash logs page and emptied from the settings page.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String LOG_FILE_NAME = "crash.log";

    private static volatile CrashHandler mInstance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        if (mInstance == null) {
            synchronized (CrashHandler.class) {
                if (mInstance == null) {
                    mInstance = new CrashHandler();
                }
            }
        }
        return mInstance;
    }

    /**
     * Installs this handler for all threads. Calling it again keeps the first saved handler.
     */
    public void init() {
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveLog(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * One entry: time, thread, app version, device and the stack trace, e.g.
     * "2024-05-01 10:00:00 main 1.0(1) Pixel Android 13" followed by the trace.
     */
    private synchronized void saveLog(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(getLogFile(), true), "UTF-8");
            writer.write(time + " " + thread.getName() + " "
                    + PackageUtils.getVersionName() + "(" + PackageUtils.getVersionCode() + ") "
                    + Build.MODEL + " Android " + Build.VERSION.RELEASE + "\n");
            writer.write(trace.toString());
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The whole log, oldest entry first; "" when nothing has been logged.
     */
    public synchronized String readLogFile() {
        File file = getLogFile();
        if (!file.exists()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void clear() {
        getLogFile().delete();
    }

    private File getLogFile() {
        return new File(XApp.getInstance().getFilesDir(), LOG_FILE_NAME);
    }
}
