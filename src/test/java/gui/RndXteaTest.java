package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class RndXteaTest {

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
		assertTrue(first.matches("(?s)Rnd bytes: [0-9a-f]{30}\n(Rnd int:   \\d+ \ti=\\d x=\\d+\n){10}"), first);
		assertEquals(first, main());
	}
}
