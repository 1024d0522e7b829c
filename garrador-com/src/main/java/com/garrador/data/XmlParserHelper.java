/*
 * Loads settings from an asset XML into ValueUtils by reflection. getConfigData walks the document
 * with a pull parser; for every child of the root element, apply turns the tag name into a setter
 * name, converts the text to that setter's parameter type and invokes it. Any exception, a missing
 * asset or a bad number alike, is logged and stops the read. Settings read before it stay applied,
 * and those after it keep their values.
 */
package com.garrador.data;

import android.content.Context;
import android.util.Xml;

import com.garrador.utils.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Reads the settings XML of the app's assets into ValueUtils. Each element names a setting,
 * e.g. {@code <actions>012</actions>} calls setActions("012"); a setting the file lacks keeps its
 * value.
 */
public class XmlParserHelper {
    public static final String CONFIG_FILE = "garrador_config.xml";
    private static final XmlParserHelper INSTANCE = new XmlParserHelper();

    public static XmlParserHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param fileName the asset to read; null reads CONFIG_FILE
     */
    public void getConfigData(Context context, String fileName) {
        ValueUtils values = new ValueUtils();
        try {
            InputStream in = context.getAssets().open(fileName != null ? fileName : CONFIG_FILE);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                     event = parser.next()) {
                    // Depth 2 is a direct child of the root element. nextText reads its text and
                    // leaves the parser on the end tag, so the next event belongs to the following
                    // element.
                    if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                        String name = parser.getName();
                        apply(values, name, parser.nextText().trim());
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e("XmlParserHelper", "settings not read: " + e);
        }
    }

    private static void apply(ValueUtils values, String name, String text) throws Exception {
        // A leading "is" before an upper-case letter is dropped: isDebug gives setDebug, while a
        // bare "is" stays and gives setIs.
        String key = name.startsWith("is") && name.length() > 2 && Character.isUpperCase(name.charAt(2))
                ? name.substring(2) : name;
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : ValueUtils.class.getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                Class<?> type = method.getParameterTypes()[0];
                // The text is converted by the setter's parameter type, so <isDebug>true</isDebug>
                // calls setDebug(true). For a boolean, any text other than true (in any case)
                // gives false, while a malformed number throws out to getConfigData. Static
                // setters are matched too, because invoke ignores the instance for them.
                Object value = type == int.class ? Integer.valueOf(text)
                        : type == boolean.class ? Boolean.valueOf(text)
                        : type == float.class ? Float.valueOf(text) : text;
                method.invoke(values, value);
                return;
            }
        }
        // An unmatched name is only logged, and reading goes on with the next element.
        LogUtil.e("XmlParserHelper", "unknown setting " + name);
    }
}
