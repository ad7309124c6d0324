package kl7;

import java.io.Serializable;

/**
 * One of 13 wired rotors with 36 ring positions. Positions and symbols are 0..35 throughout; the
 * wiring tables below are 1-based and are shifted down by one when loaded.
 */
class Rotor implements Serializable {

	/**
	 * Fixed so that serialized Rotor objects still load after the class is recompiled.
	 */
	private static final long serialVersionUID = 5772442526720464073L;

	/**
	 * Only slots 0..35 of either array carry data. The two must stay exact inverses of each other,
	 * or decode no longer undoes encode.
	 */
	private byte[] wiringMaze, inversMaze;
	// wiringMaze maps input => output
	// inversMaze maps output => input
	//
	private String name;

	// This string is used to encode name/index of the Rotors
	//
	private final String rotInd = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

	// Letters marked on the rotor ring, blanks are spaces
	//
	public final static byte[] ringLetterMark = {
		'A', 'B', ' ', 'C', 'D', 'E', ' ', 'F', 'G', ' ', 'H', 'I', 'J', ' ',
		'K', 'L', 'M', ' ', 'N', 'O', ' ', 'P', 'Q', 'R', ' ', 'S', 'T', ' ',
		'U', 'V', 'W', ' ', 'X', 'Y', 'Z', ' '
	};
	// from ringLetterMark above
	//
	byte[] ringRevMark = null;

	// The actual 13 wiring sets for the Rotors can be set by using these
	// values
	//
	final static byte[] wirA =
	{ 29, 27, 14, 8, 35, 4, 28, 11, 5, 13, 20, 3, 25, 33, 18, 15, 7, 12, 34,
	  16, 17, 1, 9, 30, 24, 23, 2, 32, 10, 19, 6, 26, 36, 22, 31, 21 };

	final static byte[] wirB =
	{ 23, 19, 26, 16, 2, 13, 14, 35, 21, 4, 17, 31, 25, 3, 18, 27, 12, 34,
	  36, 10, 30, 6, 7, 15, 28, 1, 11, 33, 29, 20, 32, 24, 5, 22, 8, 9 };

	final static byte[] wirC =
	{ 19, 26, 28, 36, 6, 25, 31, 18, 27, 10, 5, 1, 32, 9, 11, 33, 23, 17, 29,
	  12, 13, 2, 16, 15, 35, 8, 24, 22, 30, 3, 34, 14, 7, 20, 21, 4 };

	final static byte[] wirD =
	{ 15, 26, 36, 13, 1, 31, 25, 33, 3, 32, 21, 23, 17, 29, 7, 22, 20, 24,
	  12, 10, 14, 30, 19, 28, 4, 35, 5, 8, 6, 9, 16, 27, 2, 11, 34, 18 };

	final static byte[] wirE =
	{ 13, 4, 2, 16, 17, 30, 21, 5, 33, 7, 29, 8, 9, 36, 35, 23, 34, 25, 20,
	  22, 28, 15, 1, 19, 24, 27, 10, 11, 6, 12, 32, 26, 14, 3, 18, 31 };

	final static byte[] wirF =
	{ 26, 34, 27, 14, 2, 1, 31, 36, 11, 9, 35, 18, 15, 12, 4, 7, 29, 8, 23,
	  19, 3, 30, 20, 17, 28, 21, 22, 5, 25, 33, 16, 13, 24, 6, 10, 32 };

	final static byte[] wirG =
	{ 20, 19, 9, 32, 36, 2, 6, 33, 12, 28, 4, 10, 3, 24, 29, 16, 22, 18, 30,
	  17, 7, 34, 15, 23, 31, 25, 27, 1, 21, 26, 8, 5, 13, 35, 11, 14 };

	final static byte[] wirH =
	{ 28, 19, 23, 5, 17, 36, 27, 14, 16, 20, 21, 7, 12, 22, 11, 35, 13, 15,
	  1, 32, 8, 18, 33, 4, 9, 29, 26, 24, 25, 34, 10, 6, 3, 30, 2, 31 };

	final static byte[] wirI =
	{ 25, 6, 35, 12, 21, 22, 19, 32, 20, 23, 30, 18, 1, 16, 31, 11, 24, 13,
	  33, 7, 36, 9, 34, 2, 10, 8, 26, 29, 15, 17, 4, 28, 14, 3, 27, 5 };

	final static byte[] wirJ =
	{ 8, 31, 1, 28, 20, 6, 32, 5, 33, 21, 30, 12, 4, 14, 15, 34, 7, 35, 16,
	  18, 29, 22, 25, 26, 36, 11, 23, 19, 3, 2, 13, 27, 24, 10, 17, 9 };

	final static byte[] wirK =
	{ 15, 13, 36, 23, 6, 21, 32, 18, 31, 20, 1, 24, 10, 35, 19, 28, 7, 8,
	  26, 12, 29, 22, 25, 30, 5, 9, 2, 27, 16, 4, 17, 3, 34, 14, 11, 33 };

	final static byte[] wirL =
	{ 8, 18, 15, 33, 7, 26, 20, 16, 34, 23, 36, 27, 12, 24, 19, 13, 2, 3, 14,
	  29, 1, 6, 32, 10, 25, 30, 9, 5, 28, 17, 22, 31, 4, 11, 21, 35 };

	final static byte[] wirM =
	{ 36, 6, 29, 28, 24, 26, 21, 22, 20, 35, 15, 19, 23, 30, 1, 8, 12, 7,
	  13, 27, 31, 32, 9, 33, 10, 16, 14, 18, 34, 2, 3, 17, 25, 11, 4, 5 };

	// These are just the names of the Rotors
	//
	final static String[] rName = {
		"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M"
	};

	// rNamInd is a 0-12 index to names of the rotors
	//
	final static String rNamInd = "ABCDEFGHIJKLM";

	/**
	 * Maps the first character to a wiring index, 'A' to 0 through 'M' to 12. Any further
	 * characters are ignored.
	 */
	byte convIDtoNum(String id)
	{
		int i = id.charAt(0)-'A';
		return (byte)(i & 0xff);
	}

	/**
	 * Loads one of the 13 built-in wirings and builds ringRevMark. An index outside 0..12 ends the
	 * process with exit code -3.
	 */
	void setWiringMaze(int index)
	{
		if (index < 0  ||  index > 12) {
			System.err.println("Rotor() ERROR: wrong name/index " + index +
				" (must be between 0 and 11");
			System.exit(-3);
		}

		// This puts values of the ringLetterMark to the proper index
		// in this array.
		//
		ringRevMark = new byte[256];

		// -1 marks characters that do not appear on the ring.
		for (int i=0; i<256; i++) ringRevMark[i] = -1;

		// Blank slots are skipped, so only the 26 letters get a position. For example 'C' maps to
		// 3, because slot 2 is blank.
		for (int i=0; i<36; i++) {
			if (ringLetterMark[i] != ' ')
				ringRevMark[ringLetterMark[i]] = (byte)i;
		}
		wiringMaze = new byte[37];
		inversMaze = new byte[256];

		switch (index) {
		case 0:										// A
			// Tables hold 1..36 and are shifted to 0..35. For example wirA[0]=29 gives
			// wiringMaze[0]=28 and inversMaze[28]=0.
			for (int i=0; i<36; i++) {
				wiringMaze[i] = (byte)(wirA[i]-1);
				inversMaze[wiringMaze[i]] = (byte)i;
			}
			break;
		case 1:										// B
			for (int i=0; i<36; i++) {
				wiringMaze[i] = (byte)(wirB[i]-1);
				inversMaze[wiringMaze[i]] = (byte)i;
			}
			break;
		case 2:										// C
			for (int i=0; i<36; i++) {
				wiringMaze[i] = (byte)(wirC[i]-1);
				inversMaze[wiringMaze[i]] = (byte)i;
			}
			break;
		case 3:										// D
			for (int i=0; i<36; i++) {
				wiringMaze[i] = (byte)(wirD[i]-1);
				inversMaze[wiringMaze[i]] = (byte)i;
			}
			break;
		case 4:										// E
			for (int i=0; i<36; i++) {
				wiringMaze[i] = (byte)(wirE[i]-1);
				inversMaze[wiringMaze[i]] = (byte)i;
			}
			break;
		case 5:										// F
			for (int i=0; i<36; i++) {
				wiringMaze[i] = (byte)(wirF[i]-1);
				inversMaze[wiringMaze[i]] = (byte)i;
			}
			break;
		case 6:										// G
			for (int i=0; i<36; i++) {
				wiringMaze[i] = (byte)(wirG[i]-1);
				inversMaze[wiringMaze[i]] = (byte)i;
			}
			break;
		case 7:										// H
			for (int i=0; i<36; i++) {
				wiringMaze[i] = (byte)(wirH[i]-1);
				inversMaze[wiringMaze[i]] = (byte)i;
			}
			break;
		case 8:										// I
			for (int i=0; i<36; i++) {
				wiringMaze[i] = (byte)(wirI[i]-1);
				inversMaze[wiringMaze[i]] = (byte)i;
			}
			break;
		case 9:										// J
			for (int i=0; i<36; i++) {
				wiringMaze[i] = (byte)(wirJ[i]-1);
				inversMaze[wiringMaze[i]] = (byte)i;
			}
			break;
		case 10:									// K
			for (int i=0; i<36; i++) {
				wiringMaze[i] = (byte)(wirK[i]-1);
				inversMaze[wiringMaze[i]] = (byte)i;
			}
			break;
		case 11:									// L
			for (int i=0; i<36; i++) {
				wiringMaze[i] = (byte)(wirL[i]-1);
				inversMaze[wiringMaze[i]] = (byte)i;
			}
			break;
		case 12:									// M
			for (int i=0; i<36; i++) {
				wiringMaze[i] = (byte)(wirM[i]-1);
				inversMaze[wiringMaze[i]] = (byte)i;
			}
			break;
		// Unreachable after the range check above.
		default:
			System.out.println(
				"PROBLEM Initializing a new Rotor \"" + name + "\"");
			System.exit(-1);
		}
	}

	/**
	  * Create a Rotor based on the String representing its name (in the
	  * simplest case only a single letter
	  *
	  * Initialize wiringMaze and inversMaze structures, FORWARD and REVERSE
	  * translation matrices for the Rotor, upon which all the operations
	  * will be based.
	  *
	  */
	public Rotor(String rotorID)
	{
		name = rotorID;

		// indexOf accepts any substring of rNamInd, so "BC" passes and selects wiring B by its
		// first letter.
		if (rNamInd.indexOf(rotorID) == -1) {
			System.err.println("Rotor(" + rotorID + ") ERROR: " +
				"wrong name! must be [A-M]");
			System.exit(-3);
		}
		setWiringMaze(convIDtoNum(rotorID));
		winPos = startPos = 0;
	}

	/**
	  * Create a Rotor based on the given 'index' into a standard set of
	  * 13 predefined wirings.
	  *
	  * @param index Index into Rotor wiring table 
	  *
	  * Initialize wiringMaze and inversMaze structures, FORWARD and REVERSE
	  * translation matrices for the Rotor, upon which all the operations
	  * will be based.
	  *
	  */
	public Rotor(int index)
	{
		// rName is read before setWiringMaze checks the range, so an index outside 0..12 throws
		// ArrayIndexOutOfBoundsException here instead of printing that message.
		name = rName[index];

		setWiringMaze(index);
		winPos = startPos = 0;
	}

	/**
	  * Same as Rotor(index), except a custom wiring string can be specified.
	  * The method/constructor extracts 36 alpha-numeric values from the
	  * "custom" string and treats them as index values of 36 positions in the
	  * wiring of the Rotor
	  *
	  * @param rotorID Rotor standard codename/index
	  * @param custom A string with 36 letters designating the maze
	  */
	public Rotor (String rotorID, String custom)
	{
		// custom must be exactly 36 characters from rotInd, each used once. 'A' maps to 0, 'Z' to
		// 25, '1' to 26 and '0' to 35; lower case is rejected.
		int i=0,k=0;

		// Make sure the rotorIndentifier is not wrong
		//
		if (rNamInd.indexOf(rotorID) == -1) {
			System.err.println("Rotor(" + rotorID + ") ERROR: " +
				"wrong name! must be [A-M]");
			System.exit(-3);
		}

		// Check that length of the string matches
		if (custom.length() != 36) {
			System.err.println("Rotor(" + rotorID + ") ERROR: " +
				"wrong input string length (got " + custom.length() +
				" instead of 36");
			System.exit(-3);
		}

		name = rotorID;
		wiringMaze = new byte[37];
		inversMaze = new byte[256];
		ringRevMark = new byte[256];

		for (i=0; i<256; i++) {
			ringRevMark[i] = -1;
			inversMaze[i] = -1;
		}
		for (i=0; i<36; i++) {
			wiringMaze[i] = -1;

			if (ringLetterMark[i] != ' ')
				ringRevMark[ringLetterMark[i]] = (byte)i;
		}

		// Now - check for the duplicate entries or invalid entries.
		// Convert 36 first values into their numeric entries
		// and set up wiringMaze[]/inversMaze[] array based on it
		//
		for (i=0; i<36; i++) {
			if (wiringMaze[i] != -1) {
				System.err.println("Rotor(" + rotorID + ") ERROR: " +
					"duplicate entry at index " + (i+1) +
					" cust: '" + custom.charAt(i) +
					"' wir: " + wiringMaze[i] );
				System.exit(-3);
			}
			// indexOf gives -1 for any character not in rotInd, which ends the process with exit
			// code -4.
			k = rotInd.indexOf(custom.charAt(i));
			if (k<0 || k>35) {
				System.err.println("Rotor(" + rotorID + ") ERROR: " +
					"invalid entry at index " + (i+1) + " " +
					custom.charAt(i));
				System.exit(-4);
			}
			wiringMaze[i] = (byte)((k) & 0xff);
			inversMaze[wiringMaze[i]] = (byte)i;
		}

		winPos = startPos = 0;

		// A failed validation only prints a message; the constructor still completes.
		if (!validateRotor(wiringMaze)) {
			System.err.println("Rotor(" + name + ", custom) failed validation!");
		}
	}

	/**
	 * True when the first 36 entries are a permutation of 0..35. Longer arrays pass the length
	 * check, which lets the 37-slot wiringMaze through, and nothing past index 35 is examined.
	 */
	public boolean validateRotor(byte[] custom)
	{
		int i=0;
		byte[] check = new byte[36];

		if (custom.length < 36) {
			System.err.println("validateRotor(): wrong length of wiringMaze: "
				+ custom.length + " instead of 36");
			return false;
		}
		// Reset verification array
		for (i=0; i<36; i++) check[i] = -1;

		for (i=0; i<36; i++) {
			// make sure it is within limits
			if (custom[i] > 35 || custom[i] < 0) {
				System.err.println(
					"ERROR: invalid entry at position " +
					(i+1) + " (1..36): " + custom[i]);
				return false;
			}
			// make sure duplicate isn't present
			if (check[custom[i]] != -1) {
				System.err.println("validateRotor(): duplication at index "
					+ i);
				return false;
			}
			// Storing the value itself works as a seen-marker, because it is never -1 here, even
			// for 0.
			check[custom[i]] = custom[i];
		}
		return true;
	}

	public boolean validateThisRotor()
	{
		return validateRotor(wiringMaze);
	}

	/**
	  * Return name of the Rotor as a short string
	  *
	  * @return Name - for example "D"
	  */
	String getName()
	{
		return name;
	}

	/**
	 * startPos is the offset kept for the message and winPos is the window position advanced by
	 * stepRotor. Both are 0..35, and encode and decode add both.
	 */
	private byte startPos;

	private byte winPos;

	/**
	  * getRotorPos - return the offset of the "turnover notch" position
	  * on the Rotor, i.e. the encoded Rotor position is the offset between
	  * the notch and ring position 0 (rotor final position after
	  * initialization turn)
	  *
	  * @return The encoded offset between the rotor "zero" alphabet and
	  * "startPos"
	  *
	  */
	byte getRotorPos()
	{
		return startPos;
	}

	/**
	  * setRotorPos - set the offset of the "turnover notch" position
	  * on the Rotor, i.e. the encoded Rotor position is the offset between
	  * the notch and ring position 0 (rotor final position after
	  * initialization turn)
	  *
	  * @param r New offset, reset to 0 when outside 0..35
	  *
	  */
	void setRotorPos(byte r)
	{
		// This also zeroes winPos, so set the start offset first and the window position after it.
		startPos = r;
		if (r<0 || r>=36) startPos = 0;

		// Whenever "startPos" position is changed, it probably does not
		// make sense to keep the same Rotor "at window" position. Reset it
		// to zero.
		//
		winPos = 0;
	}

	/**
	  * Return the absolute wheel position (available only from within
	  * the class, or at the cage level
	  *
	  * @return Wheel position (0 corresponds to front position)
	  */
	int getCurPos()
	{
		return winPos;
	}

	/**
	  * Return the wheel character at "window" position
	  *
	  * @return Character displayed on the wheel at the window
	  */
	char getWinPos()
	{
		return (char)ringLetterMark[winPos];
	}

	/**
	  * getCharAtPos - return a character at Rotor position (1-36), which
	  * is in turn K1..K36 fed to the encoding engine
	  * No "start" offset here - just fetching ring's marks
	  */
	char getCharAtPos(int index)
	{
		// The index wraps at 36, so 37 gives 'B'. A negative index throws.
		return (char)ringLetterMark[index % 36];
	}

	/**
	  * getFullWinPos - return the full 3-letter, 3-char display on the
	  * rotor's window
	  *
	  */
	char[] getFullWinPos()
	{
		char[] win = new char[3];

		// Reads three consecutive ring slots, wrapping past 35. winPos 0 shows "AB " and winPos 35
		// shows " AB".
		for (int i=0; i<3; i++) {
			byte ch = ringLetterMark[(winPos+i) % 36];
			if (ch == -1) ch = ' ';
			win[i] = (char)ch;
		}
		return win;
	}

	void setWinPos(byte pos)
	{
		// pos must be non-negative. Java's % keeps the sign, so a negative pos would leave winPos
		// negative.
		winPos = (byte)(pos % 36);
	}

	/**
	  * setWinAPos - set the window position of the rotor by means of passing
	  * the display character [A..Z0..9] representing the desired window char
	  *
	  */
	void setWinAPos(char pos)
	{
		// pos must be a letter marked on the ring; for example 'C' gives position 3.
		winPos = (byte)(ringRevMark[pos] % 36);
	}

	void stepRotor()
	{
		winPos = (byte)((winPos + 1) % 36);
	}

	/**
	  * encode() - take the symbol and encode it by means of internal wiringMaze
	  * look-up table and return a byte with encoded value
	  *
	  * @param sym Symbol o be encoded by the Rotor
	  *
	  * @return Encoded symbol
	  *
	  */
	byte encode(byte sym)
	{
		// sym must be 0..35. Both offsets rotate the input before the lookup and are subtracted
		// again after it. Adding 72 keeps the result non-negative, since startPos plus winPos is
		// at most 70. Example with sym 5, winPos 3, startPos 2 and wiring A: index 10,
		// wiringMaze[10]=19, out=(19+72-5)%36=14.
		byte index = (byte)((sym + winPos + startPos) % 36);

		return (byte)((wiringMaze[index] + 36*2 - startPos - winPos) % 36);
	}

	/**
	  * decode - for reverse traffic
	  *
	  */
	byte decode(byte sym)
	{
		// Uses the same offsets as encode but looks up inversMaze, so with unchanged positions
		// decode(encode(s)) == s. In the example above, decode(14) gives index 19,
		// inversMaze[19]=10, and returns 5.
		byte index = (byte)((sym + winPos + startPos) % 36);

		return (byte)((inversMaze[index] + 36*2 - startPos - winPos) % 36);
	}

	// Just dump the entire content of the Rotor wiringMaze table, for
	// debugging purposes.
	//
	public void dumpRotor()
	{
		System.out.println("Rotor \"" + name + "\"");
		for (int i=0; i<36; i++)
			System.out.format("%02d-%02d\n", i+1, wiringMaze[i]+1);
	}

	/**
	  * Make sure that there is no accidental duplication in the wiringMaze
	  * array of the Rotor and every position is "touched" exactly once
	  *
	  */
	public void testRotor()
	{
		int i,j;

		// Reports every pair of positions with equal wiring, but only prints; the rotor is left as
		// it is.
		for (i=0; i<35; i++) {
			for (j=i+1; j<36; j++) {
				if (wiringMaze[i] == wiringMaze[j]) {
					System.out.println("Rotor \"" + name +
						"\" BIG problem at indexes " + i +
						" and " + j);
				}
			}
		}
	}
}
