package gui;

// ------------------------------------------------------------------------------
// Class to hold a key set for the KL-7
// ------------------------------------------------------------------------------
public class Key {
	// ------------------------------------------------------------------------------
	// Instance variables
	String rotors[];
	int offsets[];
	int nrings[];
	/**
	 * When newNRings is true each value is used as value-1 into nRingMark, so it must be 1..36 (3
	 * shows as B+). Otherwise it is printed as a two-digit number.
	 */
	int noffs[];
	String bStart;
	String checksum[];
	String sysInd[];
	boolean newNRings = true;
	String day, mon, year;

	// ------------------------------------------------------------------------------
	// static values
	final static String rotorNames[] = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M" };
	/**
	 * Thirty-six entries, 01 to 36, the same count as nRingMark.
	 */
	final static String indices[] = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13",
			"14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31",
			"32", "33", "34", "35", "36", };

	final static String nringNames[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", };

	// -----
	// NRing markings
	final static String nRingMark[] = { "A", "B", "B+", "C", "D", "E", "E+", "F", "G", "G+", "H", "I", "J", "J+", "K",
			"L", "M", "M+", "N", "O", "O+", "P", "Q", "R", "R+", "S", "T", "T+", "U", "V", "W", "W+", "X", "Y", "Z",
			"Z+", };

	/**
	 * The position of a letter here is the rotor index 0..12, in the same order as rotorNames.
	 * validateRotors relies on this to find a rotor's slot.
	 */
	final static String rNamInd = "ABCDEFGHIJKLM";

	// -------
	public Key() {
		// Eight rotor slots with alpha ring offsets, but only seven notch rings. The loops
		// elsewhere use these fixed counts. Checksum and indicators start empty so dumpKey and the
		// indicator getters show blanks before a key is loaded.
		rotors = new String[8];
		offsets = new int[8];
		nrings = new int[7];
		noffs = new int[7];
		checksum = new String[2];
		checksum[0] = "";
		checksum[1] = "";
		bStart = "";
		sysInd = new String[2];
		sysInd[0] = "";
		sysInd[1] = "";
		newNRings = true;
	}

	// --------------------------------------------------------------------------------
	public static void main(String[] args) {
		// Does nothing

	}

	// --------------------------------------------------------------------------------
	public boolean useNewNRings() {
		return newNRings;
	}

	// ---------
	public void setNewNRings(boolean x) {
		newNRings = x;
	}

	// --------------------------------------------------------------------------------
	//      This checks that every rotor name is known and that there are no dupes.
	//
	//      Returns -1 for an unknown rotor, the index of a duplicate rotor,
	// or -4 if all rotors are valid.
	public int validateRotors() {
		// Each slot is 0 while that rotor is unused and -1 once it has been seen. -4 means success
		// because it cannot collide with -1 or an index 0..12. Example: rotors A, C, A returns 0
		// at the third slot. Every rotors entry must be non-null, since String.indexOf does not
		// accept null.
		int rotArray[] = new int[rotorNames.length];
		// ---
		int i;
		for (i = 0; i < rotorNames.length; i++) {
			rotArray[i] = 0;
		}
		for (i = 0; i < 8; i++) {
			int k = rNamInd.indexOf(rotors[i]);
			if (k == -1) {
				// it's a dud
				return k;
			} // end -- bad rotor
			else {
				if (rotArray[k] == -1) {
					// if -1, then it's a dupe
					return k;
				} // end -- dupe rotor
				else {
					rotArray[k] = -1; // mark this rotor as used
				} // end if no dupe
			} // end if valid rotor pos
		} // end for each rotor
		return -4; // all valid
	} // end validate

	// --------------------------------------------------------------------------------
	//      This checks that every notch ring is in the range 1..11 and that there
	// are no dupes.
	//
	//      Returns -1 for an out-of-range ring, the index of a duplicate ring,
	// or -4 if all rings are valid.
	public int validateNRings() {
		// Seven of the eleven rings are chosen, and ring value v marks slot v-1. Example: rings 3,
		// 5, 3 return 2 at the third ring. Out-of-range values return -1 before any array access.
		int ringArray[] = new int[11];
		// ---
		int i;
		for (i = 0; i < 11; i++) {
			ringArray[i] = 0;
		}
		for (i = 0; i < 7; i++) {
			int k;
			if (nrings[i] < 1 || nrings[i] > 11) {
				// it's a dud
				return -1;
			} // end -- bad NROffs
			else {
				k = nrings[i] - 1;
				if (ringArray[k] == -1) {
					// if -1, then it's a dupe
					return k;
				} // end -- dupe ring
				else {
					ringArray[k] = -1; // mark this ring as used
				} // end if no dupe
			} // end if valid NRings pos
		} // end for each ring
		return -4; // all valid
	} // end validate

	// --------------------------------------------------------------------------------
	public final String getRotor(int i) {
		return rotors[i];
	} // end get
		// ---------

	public final int getNRing(int i) {
		return nrings[i];
	} // end get
		// ---------

	public final int getOffset(int i) {
		return offsets[i];
	} // end getOffset
		// -----------

	public final int getNRoffs(int i) {
		return noffs[i];
	} // end getNRoffs

	// --------------------------------------------------------------------------------
	public final String getCharIndicator() {
		return sysInd[0];
	}

	// --------
	public final String getNumIndicator() {
		return sysInd[1];
	}

	// --------------------------------------------------------------------------------
	void dumpKey() {
		int i;
		// ---
		System.out.print("Rotors:              ");
		for (i = 0; i < 8; i++) {
			System.out.print(" " + rotors[i] + "  ");
		} // end for 8 rotors
		System.out.println();
		System.out.print("Alpha ring offset:   ");
		for (i = 0; i < 8; i++) {
			// %02d pads to two digits, so an offset of 5 prints as 05.
			System.out.print(" " + String.format("%02d", offsets[i]) + " ");
		} // end for 8 rotors
		System.out.println();
		System.out.print("Notch rings:         ");
		for (i = 0; i < 7; i++) {
			System.out.print(" " + String.format("%2d", nrings[i]) + " ");
		} // end for 7 rotors
		System.out.println();
		System.out.print("Notch ring position: ");
		if (newNRings) {
			for (i = 0; i < 7; i++) {
				// A position outside 1..36 throws here instead of printing.
				System.out.print(" " + String.format("%2s", nRingMark[noffs[i] - 1]) + " ");
			} // end for 7 rotors
		} // end if new
		else {
			for (i = 0; i < 7; i++) {
				System.out.print(" " + String.format("%02d", noffs[i]) + " ");
			} // end for 7 rotors
		} // end if old
		System.out.println();
		System.out.println("Msg rotor alignment: " + bStart);
		System.out.println("36-45 Ltr Checksum:  " + checksum[0] + "/" + checksum[1]);
		System.out.println("System Indicator:    " + sysInd[0] + " " + sysInd[1]);
	} // end dumpKey

} // end Key
