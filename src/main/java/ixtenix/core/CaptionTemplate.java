/*
 * Defines the placeholders allowed in panel captions, and converts caption text between the stored
 * form, with tokens like ^code^, and the display form, with tokens like <Name>. A null caption
 * stays null both ways. A blank caption is stored as ^NONE^ and read back as an empty string.
 */
package ixtenix.core;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum CaptionTemplate {

    WELLNAME("Well name", "wname"), WELLCODE("Well code", "wcode"), VERSION("Version", "interp"), TEMPLNAME("Template name", "templname"), SCHEME("Scheme name", "sch"), UNITS("Depth units", "unit");
    private final String displayString;
    private final String dbString;
    /**
     * This marker keeps a blank caption apart from null, which means there is no caption at all.
     */
    private static final String nullString = "^NONE^";

    private CaptionTemplate(final String displayString, final String dbString) {
        this.displayString = displayString;
        this.dbString = dbString;
    }

    public String toDbString() {
        return "^" + dbString + "^";
    }

    public String toDisplayString() {
        return "<" + displayString + ">";
    }

    /**
     * The angle brackets are escaped so the result can be used as a regex.
     */
    public String toPatternString() {
        return "\\<" + displayString + "\\>";
    }

    @Override
    public String toString() {
        return toDisplayString();
    }

    public static String getDbString(String caption) {
        //null means there is no caption at all
        if (caption == null) {
            return null;
        }
        //a blank caption is stored as the null string
        if (caption.trim().isEmpty()) {
            return nullString;
        }

        // Each <...> match that equals an element's display string becomes its stored token, and
        // any other match is kept as it is. quoteReplacement keeps $ and \ literal. For example,
        // "<Well name> top" becomes "^wname^ top".
        Pattern pattern = Pattern.compile("\\<(.*?)\\>");
        Matcher m = pattern.matcher(caption);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            String display = caption.substring(start, end);
            String found = Matcher.quoteReplacement(display);
            for (CaptionTemplate el : values()) {
                if (el.toDisplayString().equals(display)) {
                    found = el.toDbString();
                    break;
                }
            }
            m.appendReplacement(sb, found);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String getDisplayString(String caption) {
        //null means there is no caption at all
        if (caption == null || caption.isEmpty()) {
            return null;
        }
        if (caption.equals(nullString)) {
            return "";
        }
        Pattern pattern = Pattern.compile("\\^(.*?)\\^");
        Matcher m = pattern.matcher(caption);
        // Only known tokens add a replacement, and these are applied in the order they were found.
        ArrayList<String> replacements = new ArrayList<>();
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            String db = caption.substring(start, end);
            for (CaptionTemplate el : values()) {
                if (el.toDbString().equals(db)) {
                    replacements.add(el.toDisplayString());
                    break;
                }
            }
        }
        for (String replacement : replacements) {
            // Each replaceFirst hits the earliest ^...^ still present, because display tokens
            // contain no ^. For example, "^wname^-^sch^" becomes "<Well name>-<Scheme name>".
            caption = pattern.matcher(caption).replaceFirst(replacement);
        }
        return caption;
    }
}
