/*
 * Turns text into Morse durations in units that alternate lit and dark, always starting and ending
 * lit, because a gap is only added in front of a letter or digit that follows another. Empty text,
 * or text with no letters or digits, gives an empty list.
 */
package dev.pages.torchkit.twa;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** International Morse as unit counts: even positions lit, odd ones dark, starting and ending lit. */
public final class Morse {
    private static final String[] CODES = {
        ".-", "-...", "-.-.", "-..", ".", "..-.", "--.", "....", "..", ".---", "-.-", ".-..", "--",
        "-.", "---", ".--.", "--.-", ".-.", "...", "-", "..-", "...-", ".--", "-..-", "-.--", "--..",
        "-----", ".----", "..---", "...--", "....-", ".....", "-....", "--...", "---..", "----."
    };
    private Morse() {}
    public static List<Integer> pattern(String text) {
        List<Integer> out = new ArrayList<>(); int gap = 3;
        for (char ch : text.toUpperCase(Locale.ROOT).toCharArray()) {
            // A space sets the gap rather than adding to it, so several spaces still give one gap
            // of 7; for example "e t" gives 1, 7, 3.
            if (ch == ' ') { gap = 7; continue; }
            // Digits sit after the 26 letters in CODES, so '1' maps to index 27.
            String code = ch >= 'A' && ch <= 'Z' ? CODES[ch - 'A'] : ch >= '0' && ch <= '9' ? CODES[26 + ch - '0'] : null;
            if (code == null) continue;
            if (!out.isEmpty()) out.add(gap);
            for (int i = 0; i < code.length(); i++) { if (i > 0) out.add(1); out.add(code.charAt(i) == '.' ? 1 : 3); }
            gap = 3;
        }
        return out;
    }
}
