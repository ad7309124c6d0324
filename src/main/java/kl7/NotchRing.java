package kl7;

import java.io.Serializable;

/*
 * symbolizes a mechanical notched ring
 */
public class NotchRing   implements Serializable  {
	
	/**
	 * Changing this makes previously saved rings fail to deserialize.
	 */
	private static final long serialVersionUID = -1930415341527190187L;
	String name;	// - ring Name as it appears on the 'face'
	int id;	
	byte ringPos;
	byte alphPos = 0;  // alphabetic offset of the ring
	
	/**
	 * A per-ring copy, so changing it never touches the shared static tables.
	 */
	int curNRing[];// notch bits of this ring
	// actual translation tables: 0 -> 35:
	final	static int[] baseRing1 = { 1, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 0, 1, 0, 1, 0,
		0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 0, 1 };

	final static int[] baseRing2 = { 0, 0, 1, 1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, 1, 0,
		0, 1, 1, 0, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0, 1, 1 };

	final static int[] baseRing3 = { 1, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0,
		0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0 };

	final static int[] baseRing4 = { 1, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 1, 0, 0, 1, 0, 1,
		0, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 0, 1, 0, 0 };

	final static int[] baseRing5 = { 1, 0, 1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 1, 0,
		0, 1, 0, 1, 0, 1, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0 };

	final static  int[] baseRing6 = { 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 1, 0, 0,
		0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1 };

	final static  int[] baseRing7 = { 1, 1, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 0, 0,
		0, 1, 0, 1, 0, 0, 0, 1, 1, 0, 1, 1, 0, 1, 0, 0 };

	final static  int[] baseRing8 = { 0, 0, 1, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 1, 0, 0, 1,
		1, 1, 0, 0, 1, 0, 1, 0, 0, 0, 0, 1, 1, 0, 1, 1 };

	final static  int[] baseRing9 = { 1, 1, 1, 0, 1, 0, 1, 1, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1,
		0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0 };

	final static  int[] baseRing10 = { 0, 1, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 1, 0, 1, 0, 0,
		0, 1, 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 1, 1, 0 };

	final static  int[] baseRing11 = { 1, 1, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 1, 1, 0, 0,
		0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0 };

	int ring[][];		// for 11 rings 00..10 of cells 00..35

	/*
	 * initialize with standard freshly made notched rings #1-#11
	 */
	public NotchRing() {

		// The allocated rows are replaced by references to the static tables, not copies.
		ring = new int[11][36];
		ring[0] = baseRing1;
		ring[1] = baseRing2;
		ring[2] = baseRing3;
		ring[3] = baseRing4;
		ring[4] = baseRing5;
		ring[5] = baseRing6;
		ring[6] = baseRing7;
		ring[7] = baseRing8;
		ring[8] = baseRing9;
		ring[9] = baseRing10;
		ring[10] = baseRing11;
		
	}

	/**
	 * A number outside 1..11 leaves curNRing and name null, so bump() would throw.
	 */
	public NotchRing(int num) {
		this();
		if (num < 1 || num > 11)
			return;

		curNRing = new int[36];
		for (int i = 0; i < 36; i++)
			curNRing[i] = ring[num - 1][i];
		// Stock rings are named "7", custom ones "07".
		name = String.format("%d", num);
		id = num;
		alphPos = 0;
	}

	/*
	 * initialize a notched ring with a @ringNum and conent of @newRing
	 * 
	 */
	
	public  NotchRing(int ringNum, int newRing[]) {
		// An invalid number or contents ends the whole process with status -3.
		if (ringNum < 1 || ringNum > 11) {
			System.err.println("Notched Ring #" + ringNum 
					+ ": ERROR! " + "wrong ring number! (must be 1 to 11)");
			System.exit(-3);
		}
		if (!validateNRing(newRing)) {
			System.err.println("Notched Ring #" + ringNum 
					+ ": ERROR! " + "validation failed!");
			System.exit(-3);
		}
		curNRing = new int[36];
		id = ringNum;
		name = String.format("%02d", ringNum);
		for (int i = 0; i < 36; i++)
			curNRing[i] = newRing[i];
		alphPos = 0;
	}
	
	/*
	 * validate whether the contents of a given array has all elements 0 or 1
	 */
	boolean validateNRing(int[] ring){
		// Exactly 36 cells are required; a null array throws.
		if (ring.length != 36) return false;
		for (int i=0; i<36; i++)
			if (ring[i]!=0 && ring[i] != 1) return false;
		return true;
	}

	public String getName(){
		return name;
	}
	int getRing() {
		return id;
	}

	void setRingPos(byte pos) {
		if (pos < 0 || pos >= 36)
			ringPos = 0;
		ringPos = pos;
	}

	byte getRingPos() {
		return ringPos;
	}
	
	void setAlphPos(byte pos) {
		if (pos < 0 || pos >= 36)
			alphPos = 0;
		alphPos = pos;
	}

	byte getAlphPos() {
		return alphPos;
	}

	/*
	 * offset a rotor's current position by the ring's positions and
	 * return the corresponding notch value
	 */
	public int bump(byte currentPos) {
		int index;
		// With inputs in 0..35 the index stays in range, e.g. pos 30, alphPos 0, ringPos 3 gives
		// (30+0+3+10)%36 = 7.
		index = (currentPos + alphPos + ringPos + 10) % 36;
		return (curNRing[index]);
	}
	/*
	 *  display the ring on the stdout
	 */
	public void dumpRing(){
		System.out.print("Notch Ring \""+name + "\"\t");
		for (int i=0; i<36; i++) {
			System.out.format("%1d",curNRing[i]);
		}
System.out.println();		
	}
}
