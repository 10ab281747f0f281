package csa.util;

import java.util.Vector;

/**
 * String helpers for the XML data classes and the input fields.
 */
public class UtilityString
{
    /** Escapes text for an XML element. */
    public static String toXML(String s)
    {
        if (s == null) return "";
        s = replace(s, "&", "&amp;");
        s = replace(s, "<", "&lt;");
        s = replace(s, ">", "&gt;");
        s = replace(s, "\"", "&quot;");
        return replace(s, "'", "&apos;");
    }

    /** The trimmed text as int, 0 on null or bad text. */
    public static int Int0(String s)
    {
        return IntX(s, 0);
    }

    /** The trimmed text as int, fallback on null or bad text. */
    public static int IntX(String s, int fallback)
    {
        if (s == null) return fallback;
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return fallback;
        }
    }

    /** "16, 32" gives the ints 16 and 32. */
    public static Vector<Integer> intVector(String s)
    {
        Vector<Integer> v = new Vector<Integer>();
        if (s == null) return v;
        for (String part : s.split(","))
        {
            if (part.trim().length() > 0) v.add(Int0(part));
        }
        return v;
    }

    /** Replaces every occurrence of what. */
    public static String replace(String s, String what, String with)
    {
        return s.replace(what, with);
    }

    public static String replaceLastOccurrence(String s, String what, String with)
    {
        int i = s.lastIndexOf(what);
        if (i < 0) return s;
        return s.substring(0, i) + with + s.substring(i + what.length());
    }
}
