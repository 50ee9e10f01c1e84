/*
 * Static helpers that read and write text and bytes through files, streams and raw app resources,
 * and that create, measure or touch files and directories. The text readers for files pass through
 * readStream, which decodes UTF-8 and closes the stream it is given. readRawResource and writeFile
 * use the platform default charset instead. Private file paths resolve against the app files
 * directory, taken from Session's context. Several methods catch their own exceptions and report
 * failure as null, false or a partial result instead of throwing.
 */
package selvolix.smartalytics.core.files;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.device.ShellRunner;
import selvolix.smartalytics.core.logging.Logger2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Scanner;

public class FileOps {

    @Nullable
    public static String readPrivateFile(String path) {
        String r = null;
        try {
            File file = internalFile(path);
            if (file.exists()) {
                // readStream closes this FileInputStream after reading it to the end.
                r = readStream(new FileInputStream(file));
            }
        } catch (Exception e) {
            Logger2.logAt("execution", String.format("failed reading private file %s : %s", path, e.toString()), (byte) 3);
        }
        return r;
    }

    /**
     * Returns true when file ends up as a directory. An existing directory returns true without
     * calling mkdirs. An existing plain file is deleted first, so that mkdirs can create a
     * directory at the same path.
     */
    public static boolean ensureDirectory(File file) {
        boolean r = false;
        try {
            if (file.exists()) {
                if (file.isDirectory()) {
                    r = true;
                } else {
                    file.delete();
                }
            }

            // Reached with r false only when the path was missing or was a plain file; mkdirs
            // returns false if creation fails.
            r = !r ? file.mkdirs() : r;

        } catch (Throwable e) {
            Logger2.logObjects(">fops create dir threw ", e);
        }
        return r;
    }

    public static void writeFile(String text, File file) {
        // Truncates any existing file and writes text in the platform default charset; failures
        // are logged, not thrown.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)))) {
            writer.write(text);
        } catch (Exception e) {
            Logger2.logObjects(">fops failed writing to file ", file, " : ", e);
        }
    }

    /**
     * Opens in append mode, so existing content is kept; returns false when the file cannot be
     * opened or the write fails.
     */
    public static boolean appendToFile(String text, File file) {
        try {
            return writeStream(text, new FileOutputStream(file, true));
        } catch (FileNotFoundException e) {
        }
        return false;
    }

    public static String readFile(File file) {
        String text = null;
        try (InputStream stream = new FileInputStream(file)) {
            text = readStream(stream);
        } catch (Throwable e) {
            Logger2.logObjects("fops read file threw ", e);
        }
        return text;
    }

    /**
     * Reads in 1024-char chunks until read returns -1. On IOException the text read so far is
     * returned, so a partial string is possible. The stream is closed through the reader in every
     * case.
     */
    public static String readStream(InputStream stream) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")))) {
            char[] readBuffer = new char[1024];
            int n;
            while ((n = bufferedReader.read(readBuffer, 0, readBuffer.length)) > 0) {
                sb.append(readBuffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns true only if both the write and the writer's close succeed, because the close runs
     * inside the try; the given stream is closed either way.
     */
    public static boolean writeStream(String s, OutputStream outputStream) {
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream))) {
            writer.write(s);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Copies until read returns -1 and truncates any existing file. The output file is closed
     * here, but input is left open for the caller.
     */
    public static void copyStream(InputStream input, File file) {
        try {
            // use try auto-close to auto-close using the close() method of BufferedOutputStream
            try (BufferedOutputStream output =
                         new BufferedOutputStream(new FileOutputStream(file))) {

                byte[] buf = new byte[8192];
                int len;
                while ((len = input.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
                output.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves path under the app files directory. If that lookup fails, the parent falls back to
     * null, and new File(null, path) then uses path on its own.
     */
    public static File internalFile(String path) {
        File filesDir = ObjectUtils.callOrDefaultLogged(
                () -> Session.getContext().getFilesDir(),
                null);
        return new File(filesDir, path);
    }

    /**
     * Looks the resource up by name among the raw resources of the app package, then reads it in
     * 32K-char chunks with the default charset. An IOException returns what was read so far.
     */
    public static String readRawResource(String resourceName) {
        StringBuilder sb = new StringBuilder(1024 * 512);
        int n;
        BufferedReader bufferedReader = null;

        try {
            Context context = Session.getContext();
            Resources resources = context.getResources();
            InputStream inputStream = resources.openRawResource(resources.getIdentifier(resourceName,
                    "raw", context.getPackageName()));

            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            char[] readBuffer = new char[1024 * 32];
            while ((n = bufferedReader.read(readBuffer)) > 0) {
                sb.append(readBuffer, 0, n);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    public static File downloadsDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Returns the text before the first delimiter match, or null when the file cannot be opened or
     * holds no token; Scanner treats delimiter as a regular expression.
     */
    public static String readFirstToken(String filename, String delimiter) {
        String token = null;
        try (Scanner scanner = new Scanner(new File(filename)).useDelimiter(delimiter)) {
            if (scanner.hasNext()) {
                token = scanner.next();
            }
        } catch (IOException e) {
        }

        return token;
    }

    /**
     * Sums file lengths recursively through subdirectories; a missing path, or one that cannot be
     * listed, counts as 0.
     */
    public static long folderSize(File directory) {
        long length = 0;
        File[] files = directory.listFiles();
        if (directory.exists() && files != null) {
            for (File file : files) {
                if (file.isDirectory())
                    length += folderSize(file);
                else
                    length += file.length();
            }
        }
        return length;
    }

    public static boolean isExistingDirectory(File file) {
        return file.exists() && file.isDirectory();
    }

    /**
     * Runs the shell touch command on path through ShellRunner.exec2.
     */
    public static void touchFile(String path) {
        ShellRunner.exec2("touch " + path, null);
    }

}
