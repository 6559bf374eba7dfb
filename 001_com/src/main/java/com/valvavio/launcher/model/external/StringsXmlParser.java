/*
 * Reads every string element of an XML stream into a map from its name attribute to its text,
 * walking the pull parser's events until the end of the document.
 */
package com.valvavio.launcher.model.external;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the string resources of an Android strings.xml: name to text.
 */
public final class StringsXmlParser {

    private StringsXmlParser() {}

    public static Map<String, String> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser work out the encoding from the stream itself.
        parser.setInput(in, null);
        Map<String, String> strings = new HashMap<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                String name = parser.getAttributeValue(null, "name");
                // nextText moves the parser onto the element's end tag and returns "" for an empty
                // element; an element holding child tags makes it throw XmlPullParserException.
                String text = parser.nextText();
                // An element without a name is read but dropped, and a repeated name keeps the
                // text of its last element.
                if (name != null) {
                    strings.put(name, text);
                }
            }
        }
        return strings;
    }
}
