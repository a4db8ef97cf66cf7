/*
 * Gives each string a color from a fixed palette of eight hex colors. The choice depends on the
 * string's first letter after trimming, upper-cased in the default locale, so strings starting
 * with the same letter get the same color.
 */
package hqt.apps.message.templates.free.util;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LetterColorProvider {

    private static final List<String> colors = new ArrayList<>();

    public LetterColorProvider() {

    }

    static {
        colors.add("#f16364");
        colors.add("#f58559");
        colors.add("#f9a43e");
        colors.add("#e4c62e");
        colors.add("#67bf74");
        colors.add("#59a2be");
        colors.add("#2093cd");
        colors.add("#ad62a7");
    }
    public static String getFirstLetter(String str){
        // Null or blank input falls back to a single space, whose hash 32 gives index 0,
        // "#f16364".
        String result =" ";
        if (str == null) return result;
        else{
            if (str.trim().isEmpty()) return result;
            else return str.trim().substring(0, 1).toUpperCase(Locale.getDefault());
        }
    }

    public static int getColorForLetter(String str){
        String letter = getFirstLetter(str);
        return pickColor(letter);
    }

    private static int pickColor(String letter) {
        // A one-character string hashes to its char value; "A" is 65, 65 % 8 = 1, giving
        // "#f58559".
        int i = Math.abs(letter.hashCode());
        i = i % colors.size();
        return Color.parseColor(colors.get(i));
    }
}
