package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

/**
 * The app's shared state: its display, the score loader's settings and state, and the loader's
 * HTTP requests. The MIDlet makes the one instance at start.
 */
final class Guard {
    static Guard state;
    final Api api;
    private final Display display;
    final String countryCode = System.getProperty("microedition.locale");
    final String clientInfo = System.getProperty("microedition.platform");
    final String screenWidth;
    final String screenHeight;
    final String listSuffix = "list";
    final String itemSuffix = "item";
    int mode;
    int transportMode;
    boolean preferNetwork;
    boolean appendMode;
    boolean hasExtraItems;
    /**
     * True once results are stored, so that a later round of mode 1 may take the cache branches.
     */
    boolean hasCache = false;
    boolean done = false;
    int loadCount = 0;
    int status = 0;

    Guard(FifteenMIDlet midlet, Canvas canvas) {
        display = Display.getDisplay(midlet);
        api = new Api(midlet);
        screenWidth = Integer.toString(canvas.getWidth());
        screenHeight = Integer.toString(canvas.getHeight());
        mode = Integer.parseInt(midlet.getAppProperty("Loader-Mode"));
        transportMode = Integer.parseInt(midlet.getAppProperty("Loader-Transport"));
        preferNetwork = "true".equals(midlet.getAppProperty("Loader-Prefer-Network"));
        appendMode = "true".equals(midlet.getAppProperty("Loader-Append"));
        hasExtraItems = "true".equals(midlet.getAppProperty("Loader-Extra-Items"));
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++)
            if (stores[i].startsWith("result"))
                hasCache = true;
    }

    final Displayable getCurrentScreen() {
        return display.getCurrent();
    }

    final void setStatus(int status) {
        this.status = status;
    }

    /**
     * Readies the next request.
     */
    final void prepare() {
        ScoreLoader.fetchState = 0;
        ScoreLoader.retryCount = 0;
    }

    /**
     * One HTTP request to url with params as key, value pairs, sent as a URL-encoded query, in
     * the body when post is true. Returns the body, or null when the request fails or is not
     * answered 200; fetchState is 2 after an answer, 3 after a failure, counted in retryCount.
     */
    final byte[] fetch(String url, String[] params, boolean post) {
        HttpConnection connection = null;
        ScoreLoader.fetchState = 1;
        try {
            StringBuffer query = new StringBuffer();
            for (int i = 0; i < params.length; i += 2)
                query.append(i == 0 ? "" : "&").append(encode(params[i])).append('=').append(encode(params[i + 1]));
            connection = (HttpConnection) Connector.open(post ? url : url + "?" + query);
            if (post) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.openOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            in.close();
            ScoreLoader.fetchState = 2;
            return body.toByteArray();
        }
        catch (IOException ex) {
            ScoreLoader.fetchState = 3;
            ScoreLoader.retryCount++;
            return null;
        }
        finally {
            try {
                if (connection != null)
                    connection.close();
            }
            catch (IOException ignored) {
            }
        }
    }

    private static String encode(String value) throws IOException {
        byte[] bytes = String.valueOf(value).getBytes("UTF-8");
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 255;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.')
                out.append((char) c);
            else
                out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
        }
        return out.toString();
    }
}
