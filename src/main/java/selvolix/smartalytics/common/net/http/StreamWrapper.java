package selvolix.smartalytics.common.net.http;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;

/**
 * Wraps the stream a request body is written to, e.g. to compress it.
 */
public interface StreamWrapper {

    OutputStream wrap(OutputStream out);

    /**
     * Opens the request's output through this wrapper, so later writes and sends go through it and
     * the request closes it before reading the response. The library keeps that stream private.
     */
    default void wrapOutput(HttpRequest request) {
        try {
            HttpURLConnection connection = request.getConnection();
            connection.setDoOutput(true);
            Field output = HttpRequest.class.getDeclaredField("output");
            output.setAccessible(true);
            output.set(request, new HttpRequest.RequestOutputStream(wrap(connection.getOutputStream()), null, request.bufferSize()));
        } catch (IOException e) {
            throw new HttpRequest.HttpRequestException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
