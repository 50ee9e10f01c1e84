/*
 * Splits process output into lines as it arrives, handing each finished line without its newline
 * to listener and counting lines. Text after the last newline stays buffered until a later chunk
 * completes it.
 */
package selvolix.smartalytics.text;

import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.device.ProcessOutputReader;

public class LineWriter extends ProcessOutputReader {

  protected int lineCount;
  protected Consumer<String> listener;
  private final StringBuilder line = new StringBuilder();

  public LineWriter(Consumer<String> listener) {
    this.listener = listener;
  }

  @Override
  protected void appendOutput(char[] buffer, int read) {
    super.appendOutput(buffer, read);
    for (int i = 0; i < read; i++) {
      if (buffer[i] == '\n') {
        lineCount++;
        if (listener != null) {
          listener.accept(line.toString());
        }
        line.delete(0, line.length());
      } else {
        line.append(buffer[i]);
      }
    }
  }

  public int getLineCount() {
    return lineCount;
  }
}
