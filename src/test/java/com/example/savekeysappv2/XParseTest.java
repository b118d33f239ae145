/*
 * Pins transParse's exact output for a short input and checks that mixed punctuation turns into
 * letters and digits only and comes back unchanged through receiveParse.
 */
package com.example.savekeysappv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Punctuation to tokens and back. */
public class XParseTest {

    @Test
    public void transParseSwapsEveryCharacterAndReceiveParseRestoresIt() {
        assertEquals("aDdFgEcte997b", XParse.transParse("a=b"));

        String text = "id=a/b+c*d|e<f>g%h'i\"j\\k-l";
        String tokens = XParse.transParse(text);
        assertTrue(tokens.matches("[A-Za-z0-9]+"));
        assertEquals(text, XParse.receiveParse(tokens));
    }

}
