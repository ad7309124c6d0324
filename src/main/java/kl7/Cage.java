package kl7;

import java.io.Serializable;

/** 
 * Class that represents KL-7 Cryptographic gear: 8 working wheels,
 * 7  notch rings, and 1 plate with physical contacts 
 */

class Cage implements Serializable {
	/**
	 * Changing this makes previously saved cages fail to deserialize.
	 */
	private static final long serialVersionUID = -7784569037741201839L;
	/*
	 * !!!! must have version consistent with serialized objects
	 */
	Rotor[] rotRepo;			// Repository of Rotors
	/**
	 * Slots hold references into rotRepo, not copies; moving a rotor in a slot also moves its
	 * repository entry.
	 */
	Rotor[] rotors;				// the actual 8 rotors in use
	NotchRing[] nRingRepo;		// repository of notched rings
	/**
	 * Slots hold references into nRingRepo, the same way as the rotor slots.
	 */
	NotchRing[] nRings;			// vector of 7 notched rings
	BasePlate plate;			// representation of the backplane with
								// actual contacts
	final static	String rNamInd = "ABCDEFGHIJKLM";
												// used to keep all 13 rotors
												// indexed in the array
	
	
	
	/**
	 *  Set up cage with its default configuration
	 */
	public Cage () {
		plate = new BasePlate();
		/* make a repository of 13 rotors, then pick 8 of 'em	 
		 */
		rotRepo = new Rotor[rNamInd.length()];
		for(int i = 0; i < rNamInd.length(); i++){
			// Repository index equals the letter's index in rNamInd, e.g. "C" is rotRepo[2];
			// setRotor() and setCustomRotor() rely on this.
			rotRepo[i] = new Rotor(rNamInd.substring(i,i+1) );
		}
		/* set up the 8 slots
		 */
		rotors = new Rotor[8];
		/* make a repository of 11 notched rings, then pick 7 of 'em
		 */
		nRingRepo = new NotchRing[11];
		for(int i = 0; i < 11; i++){
			// Ring numbers are 1-based: nRingRepo[i] holds ring i+1.
			nRingRepo[i] = new NotchRing(i+1);
		}
		/* set up the 7 slots
		 */
		nRings = new NotchRing[7];
		setCageUSSBeagle();
	}
	/*
	 * prepare rotors and notched rings in the cage with a fixed
	 * reference configuration
	 */
	public void setCageUSSBeagle(){
		// [wheel, pos]
		rotors[0] = rotRepo[4]; rotors[0].setRotorPos((byte) 3);
		// All eight repository indices differ, and so do the seven ring indices below, so no two
		// slots share an object.
		rotors[1] = rotRepo[7]; rotors[1].setRotorPos((byte) 27);
		rotors[2] = rotRepo[5]; rotors[2].setRotorPos((byte) 3);
		/*  rotor[3] is not used in the KL-7
		 */
		rotors[3] = rotRepo[11]; rotors[3].setRotorPos((byte) 15);
		rotors[4] = rotRepo[8]; rotors[4].setRotorPos((byte) 8);
		rotors[5] = rotRepo[0]; rotors[5].setRotorPos((byte) 31);
		rotors[6] = rotRepo[6]; rotors[6].setRotorPos((byte) 7);
		rotors[7] = rotRepo[1]; rotors[7].setRotorPos((byte) 10);
		// [nring, pos]
		nRings[0] = nRingRepo[4]; nRings[0].setRingPos((byte) 3);
		nRings[1] = nRingRepo[9]; nRings[1].setRingPos((byte) 33);
		nRings[2] = nRingRepo[5]; nRings[2].setRingPos((byte) 24);
		nRings[3] = nRingRepo[6]; nRings[3].setRingPos((byte) 8);
		nRings[4] = nRingRepo[0]; nRings[4].setRingPos((byte) 2);
		nRings[5] = nRingRepo[7]; nRings[5].setRingPos((byte) 26);
		nRings[6] = nRingRepo[2]; nRings[6].setRingPos((byte) 13);
		
		// window positions
		rotors[0].setWinAPos('X');
		rotors[1].setWinAPos('E');
		rotors[2].setWinAPos('G');
		
		// Rotor 3 gets no window letter.
		rotors[4].setWinAPos('B');
		rotors[5].setWinAPos('V');
		rotors[6].setWinAPos('E');
		rotors[7].setWinAPos('Q');
	}
	/*
	 *  set default key: all rotor positions /win positions 
	 *  to 'A', notched rings are not touched
	 */
	public	void setDefaultKey(){
		// Slot 3 is skipped; the notched rings keep their settings.
		rotors[0].setWinAPos('A');	
		rotors[1].setWinAPos('A');
		rotors[2].setWinAPos('A');
	
		rotors[4].setWinAPos('A');
		rotors[5].setWinAPos('A');
		rotors[6].setWinAPos('A');
		rotors[7].setWinAPos('A');
	}
	
/*
 *  step cage: decide for each rotor from the notched rings whether it moves
 */
	public void step() {
		// Every switch is decided from the rotor positions as they stand before any rotor moves,
		// because bump() reads the current positions; stepping rotors while still deciding would
		// change the later decisions.
		int[] stepSwitch = new int[8];
		int i;

		for (i = 0; i < 8; i++) {
			stepSwitch[i] = 0; // Initialize
		}
		
		//Rotor 0 steps if...
		if (nRings[6].bump((byte) rotors[7].getCurPos()) == 0) {
			if ((nRings[1].bump((byte) rotors[1].getCurPos()) == 0)
					|| (nRings[2].bump((byte) rotors[2].getCurPos()) == 0)) {
				stepSwitch[0] = 1;
			}
		}

		// Rotor 1 steps if...
		if ((nRings[4].bump((byte) rotors[5].getCurPos()) == 0)
				|| (nRings[5].bump((byte) rotors[6].getCurPos()) == 0)) {
			stepSwitch[1] = 1;
		}

		// Rotor 2 steps if...
		if ((nRings[1].bump((byte) rotors[1].getCurPos()) == 1)
				|| (nRings[5].bump((byte) rotors[6].getCurPos()) == 1)) {
			stepSwitch[2] = 1;
		}

		// Rotor 3 steps ...never - rotor not used 
		stepSwitch[3] = 0;
		
		// Rotor 4 steps if...
		if ((nRings[1].bump((byte) rotors[1].getCurPos()) == 0)
				|| (nRings[2].bump((byte) rotors[2].getCurPos()) == 0)) {
			stepSwitch[4] = 1;
		}

		// Rotor 5 steps if...
		if ((nRings[0].bump((byte) rotors[0].getCurPos()) == 0)
				|| (nRings[2].bump((byte) rotors[2].getCurPos()) == 1)) {
			stepSwitch[5] = 1;
		}

		// Rotor 6 steps if...
		if ((nRings[0].bump((byte) rotors[0].getCurPos()) == 1)
				|| (nRings[4].bump((byte) rotors[5].getCurPos()) == 1)) {
			stepSwitch[6] = 1;
		}

		// Rotor 7 steps if...
		if (nRings[3].bump((byte) rotors[4].getCurPos()) == 0) {
			if ((nRings[1].bump((byte) rotors[1].getCurPos()) == 0)
					|| (nRings[2].bump((byte) rotors[2].getCurPos()) == 0)) {
				stepSwitch[7] = 1;
			}
		}
		
		// Step actual rotors here; all 8 must be stepped simultaneously
		for (i = 0; i < 8; i++) {
			if (stepSwitch[i] == 1) {
				rotors[i].stepRotor();
			}
		}
	}	

	/*
	 *  encoding of a character goes through a cage! There it becomes scrambled by 
	 *  8 working rotors, notched rings, electric contacts and wires in a baseplate
	 *  and some stepping
	 */
	public char encode(char sym) {
		// The char is cut to its low 8 bits, so only codes the plate accepts give a sensible
		// result.
		byte s = (byte) sym;
		// repeat the pass until the result leaves the scrambling lines (< 36)
		do {
			s = plate.enterCage(s);
			for (int i = 0; i < 8; i++)
				// put thru each rotor
				s = rotors[i].encode(s);
			s = plate.leaveCage(s);
		} while (s < 36);
		// The cage steps once per character, after the output is found, however many passes were
		// needed; the first character uses the starting positions.
		step();
		return (char) s;
	}

	/*
	 *  same as the encoder but for the returning letter
	 */
	public char decode(char sym) {
		byte s = (byte) sym;
		do {
			s = plate.enterCage(s);
			// Rotors are passed in reverse order, 7 down to 0, using decode() on each.
			for (int i = 8 - 1; i >= 0; i--)
				// put thru each rotor
				s = rotors[i].decode(s);
			s = plate.leaveCage(s);
		} while (s < 36);
		step();
		return (char) s;
	}
	
	/* 
	 * operations and manipulations 
	 */
	
	/* take r, a character from rNamInd[] and place rotor referred to by the 
	 * name as the r reffers to in the position \pos
	 */

/*
 *  initialize rotor number <pos> with a stock rotor 
 */
	public void setRotor(String r, int pos) {
		int i = rNamInd.indexOf(r);
		if (i == -1 || pos < 0 || pos > 7) {
			System.err.println("For rotor \"" + r + "\" slot #" + pos + " is wrong!"
					+ " must be 0<=pos < 8");
			return;
		}
		rotors[pos] = rotRepo[i];
		rotors[pos].setRotorPos((byte) 0);
		}
/*
 *  initialize rotor number <pos> with a manually composed rotor string 
 *   (validate!) 
 */
	public boolean setCustomRotor(String r, String custom) {
		if (r == null) return false;
		int i = rNamInd.indexOf(r);
		if (i == -1) {
			System.err.println("Rotor  name \"" + r + "\" is wrong! " + " must be [A-M]");
			return false;
		}
		// Only the repository entry is replaced; a slot already holding the old rotor keeps it
		// until setRotor() or reconfigureCage() runs.
		Rotor rr = new Rotor(r, custom);
		if ((rr == null)||!rr.validateThisRotor()) 
			return false;
		else
		rotRepo[i] = new Rotor(r, custom);
		return true;
	}
/*
 *  print out a name of a rotor from the position <pos>
 */
	public String getRotor(int pos) {
		if (pos < 0 || pos > 7)
			return "ERROR! Wrong pos!";
		else
			return rotors[pos].getName();
	}
/*
 *  set starting position of rotor number <pos> 
 */
	public void setRotorStart(int pos, byte x) {
		// A bad slot ends the process with status -10; a start outside 0..35 is silently ignored.
		if (pos < 0 || pos > 7)
			System.exit(-10);
		
		if ((x < 0) || (x > 35))
			return;
		rotors[pos].setRotorPos(x);
	}
/*
 *  get starting position of rotor number <pos> 
 */
	public byte getRotorStart(int pos) {
		if (pos < 0 || pos > 7)
			System.exit(-10);
		return rotors[pos].getRotorPos();
	}
	
/*
 *  set window position of rotor number <pos> to number (i.e. @off) 
 */
	public void setRotorWin(int pos, int off) {
		if (pos < 0 || pos > 7)
			System.exit(-10);
		// Only the low byte is kept, e.g. off 257 gives 1.
		rotors[pos].setWinPos((byte) (off&0xff));
	}	
/*
 *  set window position of rotor number <pos> to a given letter  
 */
	public void setRotorWin(int pos, char x) {
		if (pos < 0 || pos > 7)
			System.exit(-10);
		rotors[pos].setWinAPos( x); 
	}
/*
 *  print out window position of the rotor number <pos>
 */
	public char getRotorWin(int pos) {
		if (pos < 0 || pos > 7)
			System.exit(-10);
		if (pos == 3)							// window position on rotor #3
			return ' ';							// is not real!
		return rotors[pos].getWinPos();
	}
	/**
	 * Slot 3 reads as 0; no range check on pos.
	 */
	public int getRotorInt(int pos) {
		if (pos == 3)
			return 0;
		return rotors[pos].getCurPos();
	}
	
	public char[] getRotorFullWin(int pos) {
		// Slot numbers wrap, e.g. 11 becomes 3 and returns blanks; a negative pos stays negative,
		// e.g. -1.
		pos%= 8;
		char[] blank = { ' ', ' ', ' ' };		// window position on rotor #3
		if (pos == 3)							// is not real!
			return blank;
		return rotors[pos].getFullWinPos();
	}	
/*
 *  set properties of a notched ring number <pos>:
 *       basic bits are replaced with repository ring index <ring>
 *       (0 <= @ring <= 10)
 */
	public void setNRing(int pos, int ring) {
		// ring is a 0-based repository index; the ring position resets to 0 while the alphabetic
		// position is kept.
		nRings[pos] =  nRingRepo[ring];
		nRings[pos].setRingPos((byte) 0);
	}
/*
 *  get properties of the notched ring number <pos>
 */
	public int getNRing(int pos) {
		if (pos < 0 || pos > 6)
			return -1;
		else {
			// Parses the ring name; "5" and "05" both give 5.
			return Integer.valueOf(nRings[pos].getName());
		}
	}	
	
/*
 *  set numeric position on the notched ring number <pos> to value <offset>
 */
	public void setNRingPos(int pos, int offset) {
		if (offset > 35 || offset < 0)
			return;
		if (pos > 6)
			return;
		else
			nRings[pos].setRingPos((byte) (offset&0xff));
	}
/*
 *  get numeric position on the notched ring number <pos>
 */
	public int getNRingPos(int pos) {
		if (pos < 0 || pos > 6){
			System.err.println("cage.getNRingPos("+pos+"): illegal pos#");
			System.exit(-7);
		}
		return nRings[pos].getRingPos();
	}
/*
 *  set alphabetic position on the notched ring number <pos> to value <offset>
 */
	public void setNRingAlphPos(int pos, int offset) {
		if (offset > 35 || offset < 0)
			return;
		if ((pos < 0) || (pos > 6))
			return;
		else
			nRings[pos].setAlphPos((byte) (offset&0xff));
	}
/*
 *  get alphabetic position on the notched ring number <pos>
 */
	public int getNRingAlphPos(int pos) {
		if (pos < 0 || pos > 6){
			System.err.println("cage.getNRingPos("+pos+"): illegal pos#");
			System.exit(-7);
			}
		return nRings[pos].getAlphPos();
	}

	
/*
 * place a notched ring object under #<ring>; validate it and flow the process parameters
 * through 
 */
	public boolean setCustomNRing(int ring, int[] custom) {
		// The ring number is 1-based and lands at nRingRepo[ring-1]; the cage slots keep their old
		// ring until setNRing().
		if (ring < 1 || (ring > 11)) {
			System.err.println("Notched ring #" + ring + ": ring # is wrong! must be 1<=NRing <= 11 ");
			return false;
		}
		// validate the array
		if ((custom == null) || (custom.length != 36)) {

			System.err.println("setCustomNRing(" + ring + "): " + "wrong ring contents!");
			return false;
		}
		// The constructor ends the process on contents other than 0 and 1, which is why the null
		// and length checks come first.
		NotchRing nn = new NotchRing(ring, custom);
		// passing through validation and ring construction
		if (nn.validateNRing(custom)) {
				nRingRepo[ring - 1] = nn;
				return true;
		}
		System.err.println("setCustomNRing(" + ring + "): " + "ring failed validation!");
		return false;
	}
	
	boolean setCustomBasePlate (String custom) {
		// A null string throws here; a wrong length installs the default plate.
		if (custom.length() != 36) {
			plate = new BasePlate();	// install backup variant
			System.err.println("setCustomBasePlate(" + custom + "): " 
						+ " given " + custom.length() + " chars " + "instead of " + 36);
			return false;
		}
		// A plate that fails validation is not installed; the old one stays.
		BasePlate bp = new BasePlate(custom);
		if (bp.validateThisPlate()) {
			plate = bp;
			return true;
		} else return false;
	}	

	/*
	 * reconstruct cage: empty all rotor slots with default rotors, setup positions
	 * and winwdow codes saved to resurrect the configuration,
	 */
	 
		void reconfigureCage(){
			// Each slot's name, positions and window are read before setRotor() and setNRing()
			// reset them, then written back, so replaced repository objects take effect with the
			// old settings.
			String rNam = null;
			byte rPos = 0;
			byte rWin = 0;
			int nRing = 0, nRPos = 0;
			byte aPos = 0;
			
			for(int i = 0; i < 8; i++){
				rNam = rotors[i].getName();
				rPos = rotors[i].getRotorPos();
				if(i!=3)
					rWin = (byte) rotors[i].getCurPos();
				
				setRotor(rNam, i);			// reset this rotor's slot
				setRotorStart(i, rPos); 
				
				// KL-7 number 4 doesn't have this register
				if(i!=3)
					rotors[i].setWinPos(rWin);
				
				// There are only 7 notched rings for 8 rotor slots.
				if(i!=7){
					
					nRing = nRings[i].getRing();
					nRPos = nRings[i].getRingPos();
					aPos = nRings[i].getAlphPos();
					
					// getRing() is 1-based while setNRing() takes a repository index.
					setNRing(i, nRing-1);
					setNRingPos(i, nRPos);
					nRings[i].setAlphPos(aPos); 		// set directly, bypassing
														// setNRingAlphPos() checks
				}
			}
		}
/*
 *  encode a whole string character by character
 */
	public String encodeString(String in) {
		// Each character steps the cage, so decoding needs the same starting state; an empty
		// string returns "".
		int len = in.length();
		char[] s = new char[len];

		for (int i = 0; i < len; i++) {
			s[i] = encode(in.charAt(i));
		}
		return new String(s);
	}	

	public String decodeString(String in) {
		int len = in.length();
		char[] s = new char[len];

		for (int i = 0; i < len; i++) {
			s[i] = decode(in.charAt(i));
		}
		return new String(s);
	}
	
	/*
	 *  display on the Console all rotors as configured now; debugging
	 */
	public void dumpRotors() {
		for (int i = 0; i < 8; i++) {
			rotors[i].dumpRotor();
		}
	}
	/*
	 *  test rotor operations
	 */
		public void testRotors() {
			for (int i = 0; i < 8; i++) {
				rotors[i].testRotor();
		}
		}
		
	/*
	 * print our the assembly of notched rings
	 */
	public void dumpNotchRings() {
		for (int i=0; i<7; i++)
			nRings[i].dumpRing();
	}
};
