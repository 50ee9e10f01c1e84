package selvolix.smartalytics.device;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.logging.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * reads the output and error streams of an executed process.
 */
public class ProcessOutputReader implements ProcessCallback {
  /** maximum size of output that will be collected */
  protected int maxOutput;
  /** size of the read buffer */
  protected int bufferSize;
  /** collected output parts as received from the process, limited to maxOutput */
  protected StringBuilder output = new StringBuilder();
  /**
   * Collected error output; maxOutput does not limit it.
   */
  protected StringBuilder errors = new StringBuilder();

  protected Process process;

  /**
   * creates a reader with a 2 MB output limit and a 1024 chars buffer.
   */
  public ProcessOutputReader() {
    // 2*1024*1024 = 2,097,152; the limit is counted in chars, not bytes.
    this(2*1024*1024, 1024);
  }

  public ProcessOutputReader(int maxOutput, int bufferSize) {
    this.maxOutput = maxOutput;
    this.bufferSize = bufferSize;
  }

  @Override
  public void onProcessStarted(Process process) {
    // start new process -> clear old output
    this.process = process;
    // Cleared first so output from a previous process doesn't mix with the new one.
    output.delete(0, output.length());
    errors.delete(0, errors.length());

    try (
       BufferedReader processOutput = new BufferedReader(new InputStreamReader (process.getInputStream()));
       BufferedReader processErr = new BufferedReader(new InputStreamReader (process.getErrorStream()))
    ) {
      char[] buffer = new char[bufferSize];
      int read;

      // Standard error is read on its own thread, so a full error pipe can't stall the process.
      Thread errorReader = new Thread(() -> {
        char[] errBuffer = new char[bufferSize];
        int errRead;
        try {
          while ((errRead = processErr.read(errBuffer)) > 0) {
            errors.append(errBuffer, 0, errRead);
          }
        } catch (IOException e) {
          Logger2.logObjects(">dfxchdl ", e);
        }
      });
      errorReader.start();
      while ((read = processOutput.read(buffer)) > 0) {
        appendOutput(buffer, read);
      }
      errorReader.join();
    }
    catch (Throwable t) {
      Logger2.logObjects(">dfxchdl ", t);
    }
  }

  /**
   * returns the current process instance
   **/
  @Nullable
  public Process getProcess() {
    return process;
  }

  protected void appendOutput(char[] buffer, int length) {
    // A chunk that crosses the limit is cut, e.g. with 10 chars left only 10 of a 1024-char read
    // are kept; later chunks are only logged.
    if (output.length() < maxOutput) {
      output.append(buffer, 0, Math.min(maxOutput - output.length(), length));
    }
    else {
      Logger2.logDebug("!!! skipped " + (new String(buffer, 0, length)) + " \n\t" + maxOutput + " reached");
    }
  }

  /**
   * Returns the live builder, which the next onProcessStarted clears.
   */
  public StringBuilder getOutput() {
    return output;
  }

}
