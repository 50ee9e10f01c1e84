/*
 * Reads a whole input stream into a string and closes the stream when done, decoding with the
 * platform default charset rather than UTF-8.
 */
package selvolix.smartalytics.core.files;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextStreams {

    public static String readText(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            char[] readBuffer = new char[1024];
            int n;
            while ((n = bufferedReader.read(readBuffer, 0, readBuffer.length)) > 0) {
                sb.append(readBuffer, 0, n);
            }
        } catch (IOException e) {
            // On IOException the text read so far is still returned.
            e.printStackTrace();
        }
        return sb.toString();
    }


}
