/*
 * Checks that LetterColorProvider trims and upper-cases the first letter, gives a single space for
 * blank or null text, and maps a letter to a colour.
 */
package hqt.apps.message.templates.free.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LetterColorProviderTest {

	@Test
	public void letterIsTrimmedAndUpperCasedOrBlankAndPicksItsColour() {
		assertEquals("A", LetterColorProvider.getFirstLetter("  apple "));
		assertEquals(" ", LetterColorProvider.getFirstLetter("   "));
		assertEquals(" ", LetterColorProvider.getFirstLetter(null));
		// Passing a whole word is accepted, and the colour must equal this fixed hex value.
		assertEquals(Color.parseColor("#f58559"), LetterColorProvider.getColorForLetter("apple"));
	}
}
