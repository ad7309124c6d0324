/*
 * Checks RndXtea: its main prints the same draws on every run, and bounded draws spread into the
 * middle of large ranges.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class RndXteaTest {

	/**
	 * Catches what RndXtea.main prints; System.out is put back in finally even if main throws.
	 */
	static String main() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			RndXtea.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	void mainPrintsTheSameDrawsEveryRun() {
		String first = main();
		// The first line holds 30 hex digits, that is 15 bytes, and ten int lines follow.
		assertTrue(first.matches("(?s)Rnd bytes: [0-9a-f]{30}\n(Rnd int:   \\d+ \ti=\\d x=\\d+\n){10}"), first);
		assertEquals(first, main());
	}

	@Test
	void drawsReachTheMiddleOfLargeBounds() {
		RndXtea r = new RndXtea("testing2");
		boolean intMiddle = false, longMiddle = false;
		for (int i = 0; i < 100; i++) {
			int n = r.nextInt(1 << 30);
			long l = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> r.nextLong(1L << 40));
			assertTrue(n >= 0 && l >= 0 && l < 1L << 40, n + " " + l);
			// The middle half of each range: for a bound of 1 << 30 that is from 1 << 28 to 3 <<
			// 28.
			intMiddle |= n > 1 << 28 && n < 3 << 28;
			longMiddle |= l > 1L << 38 && l < 3L << 38;
		}
		assertTrue(intMiddle && longMiddle);
	}
}
