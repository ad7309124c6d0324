/*
 * Checks Box rules directly: letter shifts in prepared and decoded text, that decryption from the
 * same start gives the plaintext back, which custom rotors, rings and base plates are accepted,
 * and what SavedState.main prints.
 */
package kl7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The rules of the machine the jobs rest on.
 */
class RulesTest {

	@Test
	void shiftLettersStandForFiguresSpaceAndTheLettersJAndZ() {
		Box b = new Box();
		// J and V shift, Z is a space, so J and Z themselves go as Y and X
		assertEquals("AJQWZVYX", b.prepareEncString("A12 JZ"));
		assertEquals(Register.LET, b.getReg());
		// J enters figures, 9 and 0 go as O and P, V goes back to letters and Z goes as X.
		assertEquals("JOPVX", b.prepareEncString("90Z"));
		b.setReg(Register.LET);
		// Y and X come back as themselves, so a J or Z typed in clear is not restored.
		assertEquals("A12  YX", b.policeDecString("AJQWZVYX"));
		assertEquals("E3", b.policeDecString("EJE"));
	}

	@Test
	void encryptedTextDecryptsFromTheSameStart() {
		Box e = new Box(), d = new Box();
		e.setBoxMode(BoxMode.P);
		e.setBoxMode(BoxMode.E);
		String c = e.encryptString("RV 1042 AT DAWN");
		// Groups of five letters split by spaces, the last holding one to five.
		assertTrue(c.matches("([A-Z]{5} )+[A-Z]{1,5}"), c);
		d.setBoxMode(BoxMode.P);
		d.setBoxMode(BoxMode.D);
		assertEquals("RV 1042  AT DAWN", d.decryptString(c));
		assertEquals(e.getCounter(), d.getCounter());
	}

	@Test
	void customWiringIsValidatedForRotorsRingsAndPlates() {
		String contacts = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
		Rotor r = new Rotor("A", contacts);
		assertTrue(r.validateThisRotor());
		byte[] doubled = new byte[36];
		assertFalse(r.validateRotor(doubled));

		Box b = new Box();
		// Ring 12, a 35-character pattern and the digit 2 are each refused; an alternating 0 and 1
		// pattern of 36 characters is taken.
		assertFalse(b.setCustomNRing(12, "0".repeat(36)));
		assertFalse(b.setCustomNRing(3, "0".repeat(35)));
		assertFalse(b.setCustomNRing(3, "2".repeat(36)));
		assertTrue(b.setCustomNRing(3, "01".repeat(18)));

		// A plate with one letter repeated, or one that is too short, is refused; contacts
		// reversed is accepted.
		assertFalse(b.setCustomBasePlate("A".repeat(36)));
		assertFalse(b.setCustomBasePlate("SHORT"));
		assertTrue(b.setCustomBasePlate(new StringBuilder(contacts).reverse().toString()));
		assertTrue(b.cage.plate.validateThisPlate());
		assertTrue(new BasePlate().validateThisPlate());
	}

	@Test
	void savedStateMainStepsRotor3OffsetBack() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			SavedState.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String s = buf.toString();
		// Rotor 3 shows letter ring offset 15 before the restore message and 14 after it.
		int restore = s.indexOf("About to restore");
		assertTrue(s.indexOf("3-L\t Letter Ring offset: 15") < restore);
		assertTrue(s.indexOf("3-L\t Letter Ring offset: 14", restore) > restore);
	}
}
