package kl7;

import java.io.Serializable;

/**
 * Snapshot of a Box: eight rotors with their start and window positions, seven rings (rotor 7 has
 * none) with their alphabet positions, the message key, register, mode and counter.
 */
public class SavedState implements Serializable {
	private static final long serialVersionUID = 1734596279626943898L;

	private String[] rotors  = new String[8];
	private int[] lpos       = new int[8]; // Initial Rotor positions
	private int[] nrings     = new int[7];
	private int[] nrpos      = new int[7];
	private int[] nralph     = new int[7]; // Notch ring alphabet positions
	private boolean newNR;
	private byte[] curpos    = new byte[8];
	private int[] msgKey     = new int[7];

	private Register bReg;
	private BoxMode bM;
	private int cntr;

	private Box b;

	public static void main (String[] args)
	{
		SavedState sst = new SavedState(new Box());

		System.out.println("About to save Box state...");
		sst.b.dumpBox();
		sst.saveState();
		sst.dumpState();

		System.out.println("About to restore Box state, reducing L-offset by 1...");
		// Reduce start offset of rotor 3 to test the engine
		sst.lpos[3] = (sst.lpos[3] + 4*9 - 1) % (4*9);
		// The line above steps the offset back by one modulo 36. Adding 36 first makes 0 become 35
		// rather than -1.
		sst.restoreState();
		sst.b.dumpBox();
	}
	
	/**
	 * Leaves b null; call changeBox before saveState or restoreState.
	 */
	public SavedState()
	{
	}

	public SavedState(Box b)
	{
		this();
		this.b = b;
	}

	public void saveState ()
	{
		
		for (int i=0; i<8; i++) {
			rotors[i] = b.getRotor(i);
			lpos[i] = b.getRotorStart(i);
			curpos[i] = (byte)b.cage.rotors[i].getCurPos();

			// Ring arrays hold seven entries, one for every rotor except index 7.
			if (i != 7) {
				nrings[i] = b.getNRing(i);
				nrpos[i] = b.getNRingPos(i);
				nralph[i] = b.getNRingAlphPos(i);
			}
		}
		newNR = b.getNewNRings();
		msgKey = b.getIntKey();
		bReg = b.getReg();
		bM = b.getBoxMode();
		cntr = b.getCounter();
	}

	public void restoreState()
	{
		int i;
		for (i=0; i<8; i++) {
			b.setRotor(rotors[i], i);
			b.setRotorStart(i, (byte)lpos[i]);
			if (i != 7) {
				// The ring goes back as one less than the value getNRing gave when saving. Keep
				// both sides in step if either one changes.
				b.setNRing(i, nrings[i]-1);
				b.setNRingPos(i, nrpos[i]);
				b.setNRingAlphPos(i, nralph[i]);
			}
		}
		b.setNewNRings(newNR);
		b.setMsgKey(msgKey);
		b.setBoxMode(bM);
		b.setReg(bReg);
		// Put back the saved counter and the saved rotor window positions
		//
		b.counter = cntr;
		// Done last, after rotors and start offsets are in place. Rotor.setRotorPos zeroes the
		// window, so window positions set earlier could be lost.
		for (i=0; i<8; i++)
			b.cage.rotors[i].setWinPos(curpos[i]);
	}

	public void changeBox (Box b)
	{
		this.b = b;
	}

	public void dumpState ()
	{
		System.out.println("Box mode: " + bM + "  Register: " + bReg);

		System.out.println("Rotors: \t");
		int i;
		for (i=0; i<8; i++)
			System.out.print(rotors[i]+ "-" + String.format("%02d ", lpos[i]));
		System.out.println(); System.out.print("N-Rings: \t");
		for (i=0; i<7; i++)
			System.out.print(String.format("%1d", nrings[i]) + "-" +
				String.format("%02d ", nrpos[i]));
		System.out.println(); System.out.print("Msg key:\t");
		for (i=0; i<7; i++) System.out.print(msgKey[i] + " ");
		System.out.println();
	}
	
}
