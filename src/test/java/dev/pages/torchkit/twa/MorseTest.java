/*
 * Checks Morse.pattern against timings worked out by hand: dots 1, dashes 3, gaps of 1 inside a
 * letter, 3 between letters and 7 between words.
 */
package dev.pages.torchkit.twa;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class MorseTest {
    @Test public void patternKeepsInternationalTiming() {
        assertEquals(List.of(1, 1, 1, 1, 1, 3, 3, 1, 3, 1, 3, 3, 1, 1, 1, 1, 1), Morse.pattern("SOS"));
        assertEquals("lower case, and a word gap of 7", List.of(1, 7, 3), Morse.pattern("e t"));
        assertEquals("a digit after a letter gap of 3", List.of(1, 1, 3, 3, 1, 1, 3, 1, 3, 1, 3, 1, 3), Morse.pattern("A1"));
        // The spaces at either end, the ? and the ! add nothing, leaving E, a letter gap, E.
        assertEquals("other characters skipped, never starting or ending dark", List.of(1, 3, 1), Morse.pattern(" E?E! "));
    }
}
