package selvolix.smartalytics.alerts.storage;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ShellRunner;
import selvolix.smartalytics.text.LineWriter;
import selvolix.smartalytics.core.memory.SizeUnits;

import java.io.File;

public class FileSizeScanner extends ResourceCounter {
    protected String command;
    protected File directory;
    protected String rootPath;

    public FileSizeScanner(final String shellCommand, final File dir) {
        this.command = shellCommand;
        this.directory = dir;
        // The trailing separator lets "./name" from the shell turn into a full path under dir.
        this.rootPath = dir.getAbsolutePath() + File.separator;
    }

    /**
     * Callback called for lines output by the shell process.
     *
     * @param line non-null filepath which really points to the assumed file/directory
     */
    void addFileSize(final String line) {
        // Every "./" in the line is replaced, not only the leading one. A missing file has length
        // 0.
        final File file = new File(line.replace("./", rootPath));
        // Adds the size in kilobytes as converted by SizeUnits.
        long delta = SizeUnits.toKilobytes(file.length());
        totalBytes += delta;
    }

    /**
     * Uses {@link ShellRunner} to query directory size and amount of its entries.
     */
    public FileSizeScanner execute() {
        final LineWriter file2size = new LineWriter(this::addFileSize);
        // The total is reset before each run. The count is not, and stays at its old value if
        // waiting fails.
        totalBytes = 0;
        ShellRunner.exec3(command, this.directory, file2size);

        try {
            Process proc = file2size.getProcess();
            proc.waitFor();
            // The count is set only after the process has exited, from the number of lines read.
            count = file2size.getLineCount();
        }
        catch (Throwable e) {
            Logger2.logObjects(">ffstt img procs threw ", e);
        }
        return this;
    }

}
