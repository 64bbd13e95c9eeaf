/*
 * Checks LongUtils number parsing and formatting and the mapping and removal helpers of ItemList.
 */
package x;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import x.type.ItemList;
import x.util.LongUtils;

public class UtilitiesTest {

	@Test
	public void parseLongKeepsOnlyTheDigitsAndGivesZeroWhenNoneFit() {
		// Only digits are kept, so the minus sign and the comma are both dropped.
		assertEquals(1234L, LongUtils.parseLong("-1,234"));
		assertEquals(0L, LongUtils.parseLong("none"));
		// Twenty digits exceed the nineteen of Long.MAX_VALUE, so the result is 0.
		assertEquals(0L, LongUtils.parseLong("99999999999999999999"));
	}

	@Test
	public void addCommasGroupsThousandsButNotAfterTheMinusSign() {
		assertEquals("1,234,567", LongUtils.addCommas(1234567));
		assertEquals("-123,456", LongUtils.addCommas(-123456));
		assertEquals("999", LongUtils.addCommas(999));
	}

	@Test
	public void itemListAddsMapsAndRemovesToTheEnd() {
		ItemList<String> list = new ItemList<String>("a", "b", "c", "d", "e");
		list.map(new ItemList.MapInterface<String>() {
			@Override
			public String apply(String input, int index) {
				return input + index;
			}
		});
		assertEquals(Arrays.asList("a0", "b1", "c2", "d3", "e4"), list);

		list.removeFrom(2);
		assertEquals(Arrays.asList("a0", "b1"), list);

		list.add("x", "y", "z");
		// From [a0, b1, x, y, z], this call takes out b1 and x.
		list.removeFrom(1, 1);
		assertEquals(Arrays.asList("a0", "y", "z"), list);
	}
}
