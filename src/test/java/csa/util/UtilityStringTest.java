/*
 * Pins the rules of the string helpers. Int0 gives 0 for null or non-numeric text but trims
 * spaces, and IntX returns its fallback for empty text. intVector splits comma lists, toXML
 * escapes the five XML special characters, and replaceLastOccurrence removes only the final match.
 */
package csa.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UtilityStringTest
{
    @Test
    void parsingRules()
    {
        assertEquals(0, UtilityString.Int0(null));
        assertEquals(0, UtilityString.Int0("12a"));
        assertEquals(12, UtilityString.Int0(" 12 "));
        assertEquals(2, UtilityString.IntX("", 2));
        assertEquals(java.util.List.of(16, 32), UtilityString.intVector("16, 32"));
        assertTrue(UtilityString.intVector("").isEmpty());
    }

    @Test
    void replaceRules()
    {
        assertEquals("a&amp;&lt;b&gt;&quot;&apos;", UtilityString.toXML("a&<b>\"'"));
        assertEquals("x_y", UtilityString.replaceLastOccurrence("x_y_Walk_n", "_Walk_n", ""));
        assertEquals("a_Walk_n", UtilityString.replaceLastOccurrence("a_Walk_n_Walk_n", "_Walk_n", ""));
        assertEquals("b.b.", UtilityString.replace("a.a.", "a", "b"));
    }
}
