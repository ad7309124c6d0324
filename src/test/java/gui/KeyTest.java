/*
 * Checks Box.setBox against keys built by key(): a key with a repeated rotor letter or a bad ring
 * leaves the box as it was, a good key is taken, and a SavedState moves the keying of one box onto
 * a new one.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kl7.Box;
import kl7.BoxMode;
import kl7.SavedState;

/**
 * Keys as Box.setBox takes them, and as SavedState carries them to a fresh Box.
 */
class KeyTest {

	/**
	 * Rotor i is the i-th letter of rotors, and its offsets run 1, 5, 9 up to 29; rings needs at
	 * least seven values, whose offsets run 2, 7, 12 up to 32.
	 */
	static Key key(String rotors, int... rings) {
		Key k = new Key();
		for (int i = 0; i < 8; i++) {
			k.rotors[i] = rotors.substring(i, i + 1);
			k.offsets[i] = 4 * i + 1;
		}
		for (int j = 0; j < 7; j++) {
			k.nrings[j] = rings[j];
			k.noffs[j] = 5 * j + 2;
		}
		return k;
	}

	@Test
	void setBoxRefusesDoubledRotorsOrRings() {
		Box b = new Box();
		String before = b.getRotor(0) + b.getNRing(6) + b.getMsgKey();
		Key k = key("ABCDEFGA", 1, 2, 3, 4, 5, 6, 7);
		assertEquals(0, k.validateRotors());
		b.setBox(k);
		k = key("ABCDEFGH", 1, 2, 3, 4, 5, 6, 1);
		assertEquals(0, k.validateNRings());
		b.setBox(k);
		k = key("ABCDEFGH", 1, 2, 3, 4, 5, 6, 12);
		assertEquals(-1, k.validateNRings());
		b.setBox(k);
		// None of the three refused keys changed rotor 0, ring 6 or the message key.
		assertEquals(before, b.getRotor(0) + b.getNRing(6) + b.getMsgKey());
		b.setBox(key("ABCDEFGH", 1, 2, 3, 4, 5, 6, 11));
		assertEquals("A" + 11 + "AAAAAAA", b.getRotor(0) + b.getNRing(6) + b.getMsgKey());
	}

	@Test
	void savedStateCarriesTheKeyingToAFreshBox() {
		Box b = new Box();
		b.setBox(key("MLKJIHGF", 3, 4, 5, 6, 7, 8, 9));
		b.setBoxMode(BoxMode.P);
		b.setMsgKey("QWERTYU");
		SavedState st = new SavedState(b);
		st.saveState();
		Box fresh = new Box();
		st.changeBox(fresh);
		st.restoreState();
		assertEquals("QWERTYU", fresh.getMsgKey());
		assertEquals(BoxMode.P, fresh.getBoxMode());
		b.setBoxMode(BoxMode.E);
		fresh.setBoxMode(BoxMode.E);
		assertEquals(b.encryptString("SAVED STATE"), fresh.encryptString("SAVED STATE"));
	}
}
