/*
 * Base class for event-driven parsing of a local XML file with an XmlPullParser. loadFile creates
 * the parser and attaches the file stream. parseAll then walks every event and passes it to
 * handleEvent, which subclasses override. Parse and I/O errors are logged and end parsing early.
 */
package selvolix.smartalytics.carrier;

import selvolix.smartalytics.core.logging.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {

    protected XmlPullParser parser;

    public void createParser() throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        parser = factory.newPullParser();
    }

    public void parseAll() {
        try {
            int eventType = parser.getEventType();
            // Every event before END_DOCUMENT is handed over, including START_DOCUMENT, text and
            // end tags, so handlers must filter by type.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                handleEvent(eventType);
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Logger2.logDebug("parse exception : " + e.toString());
        }
    }

    public void loadFile(String fileName, String encoding) {
        try {
            createParser();
            File input = new File(fileName);
            // When the file is missing or unreadable the parser has no input and nothing is
            // thrown.
            if(input.exists() && input.canRead()) {
                FileInputStream inputStream = new FileInputStream(input);
                parser.setInput(inputStream, encoding);
            } else {
                Logger2.logDebug("can't read file " + input);
            }
        } catch (XmlPullParserException | FileNotFoundException e) {
            Logger2.logDebug("i/o error: " + e.toString());
        }
    }

    public void handleEvent(int eventType) {
        // Subclasses override this; parseAll catches only XmlPullParserException and IOException,
        // so this exception reaches its caller.
        throw new NullPointerException();
    }

}
