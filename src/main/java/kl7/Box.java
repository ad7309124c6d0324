/*
 * Box wraps a Cage rotor assembly and keeps the state around it: the operating mode, a
 * letter/figure register and a count of processed characters. For encryption, prepareEncString
 * first turns plain text into a letter stream in which digits are marked by register-shift
 * letters, and then each character goes through the cage. Decryption runs the text through the
 * cage in reverse, and policeDecString then undoes the shift encoding. Some mode changes in
 * setBoxMode step the cage once, so the order of mode calls changes the rotor positions that later
 * encryption sees. setBox loads a whole key into the cage, and the message-key accessors read or
 * write the seven rotor windows, skipping slot 3.
 */
package kl7;

import gui.Key;

import java.io.Serializable;

public class Box implements Serializable {

	private static final long serialVersionUID = -8326918301359239896L;

	/**
	 * In-band markers that let the caller force a register shift in prepareEncChar, for example
	 * '{' before digits.
	 */
	final char FIG = '{'; 
	final char LET = '}';

	/**
	 * Paired by index, these match the digit table in prepareEncChar, for example '1' at index 0
	 * pairs with 'Q'.
	 */
	final String digletters = "QWERTYUIOP";
	final String digits = "1234567890";

	Cage  cage;
	BoxMode  currMode, mode;
	/**
	 * The one register is shared by the encoding and decoding helpers, and it persists between
	 * calls.
	 */
	Register reg;
	int counter;
	/**
	 * Taken from the key in setBox; when true, each notch ring's alphabet position follows the
	 * start offset of the matching rotor.
	 */
	boolean newNRings = false;

	public Box()
	{
		cage = new Cage();
		currMode = BoxMode.O;
		reg = Register.LET;
		counter = 0;
	}

	public void setBoxMode(BoxMode newMode)
	{
		// Only these seven transitions step the cage and count one character. For example, P to E
		// steps, but O to P, E to D or setting the same mode again does not.
		if( 
				(currMode == BoxMode.P && newMode == BoxMode.E)  				/// entering message key  -> encoding
				||  (currMode == BoxMode.E && newMode == BoxMode.P)  	   /// encoding  -> entering message key
				|| (currMode == BoxMode.P && newMode == BoxMode.D)			/// entering message key  -> decoding
				|| (currMode == BoxMode.D && newMode == BoxMode.P)  	   /// decoding  -> entering message key
				|| (currMode == BoxMode.O && newMode == BoxMode.E)           /// off -> encoding
				|| (currMode == BoxMode.D && newMode == BoxMode.O)		     /// decoding -> off
				|| (currMode == BoxMode.E && newMode == BoxMode.O)          /// encoding -> off
				)
		{
			counter++;
			cage.step(); // step the rotor cage
		}

		// The new mode is stored whether or not the transition stepped the cage.
		currMode = newMode;
	}

	public BoxMode getBoxMode()
	{
		return currMode;
	}


	public  void setReg (Register newReg) 
	{
		reg  = newReg;  
	} 

	public Register getReg() 
	{
		return  reg;  
	} 

	public void increaseCounter() 
	{
		counter++;
	} 

	public void incCounterBy(int amount) 
	{
		counter += amount;
	} 

	public void resetCounter() 
	{
		counter = 0;
	} 

	public int getCounter() 
	{
		return counter;
	}

	public boolean getNewNRings()
	{
		return newNRings;
	}

	public void setNewNRings(boolean value)
	{
		newNRings = value;
	}

	/**************** routes to cage ****************/

	public void setRotor(String nam, int pos)
	{
		cage.setRotor(nam, pos);
	} 

	public String getRotor(int pos)
	{
		return cage.getRotor(pos);
	} 

	public boolean setCustomRotor(String r, String custom)
	{
		return cage.setCustomRotor(r, custom);
	} 

	public boolean setCustomNRing(int ring, String custom)
	{
		if(ring >= 1 && ring <= 11 )
		{
			if(custom.length() != 36)
			{
				System.err.println( "Box.setCustomNRing(" + ring + ", " + custom + "):" );
				System.err.println( "\tillegal length: " + custom.length() + ", must be 36");
				return false;
			}

			int cus[] = new int[36];

			// Each '1' becomes 1 in cus and each '0' becomes 0, so "1000…" gives cus[0] = 1 and
			// the rest 0.
			if (!custom.matches("[01]{36}"))
			{
				System.err.println( "Box.setCustomNRing(" + ring + ", " + custom + "): illegal string - must contain only 1 and 0");
				return false;
			}

			for (int i = 0; i < 36; i++)
				cus[i] = (custom.charAt(i) == '0'? 0 : 1);

			return cage.setCustomNRing(ring, cus);
		}

		System.err.println( "Box.setCustomNRing(" + ring + ", " + custom + "): illegal ring# (must be 1..11)");
		return false;
	}

	public boolean setCustomBasePlate(String custom)
	{
		// \w accepts letters, digits and underscore, exactly 36 of them.
		if (!custom.matches("\\w{36}"))
		{
			System.err.println( "Box.setCustomPlate(" + custom + "): " + " illegal string!");
			return false;
		} else 		
			return cage.setCustomBasePlate(custom);
	}

	public void setRotorStart(int pos, byte off)
	{
		// Only the offset is range-checked here; pos goes unchecked to the cage.
		if ( off >= 0 && off <= 35 )
			cage.setRotorStart(pos, off);
		else System.err.println( "Box::setRotorStart(" + pos + "," + off + "): illegal slot# or pos#" );	
	}

	public byte getRotorStart(int pos)
	{
		return cage.getRotorStart(pos);
	}

	public char getRotorWin(int pos)
	{
		return cage.getRotorWin(pos);
	}

	public int getRotorInt(int pos)
	{
		return cage.getRotorInt(pos);
	}

	public char[] getRotorFullWin(int pos)
	{
		return cage.getRotorFullWin(pos);
	}

	public void setRotorWin(int pos, char letter)
	{
		// Slot 3 has no window, so writes to it are ignored silently, as are letters outside A–Z.
		if (pos < 0 || pos > 7 || letter < 'A' || letter > 'Z' || pos == 3)
			return;

		cage.setRotorWin(pos, letter);
	}

	public void setRotorInt(int pos, int value)
	{
		if (pos < 0 || pos > 7 || pos == 3)
			return;

		cage.setRotorWin(pos, value);
	}

	public void setNRing(int pos, int ring)
	{
		// Notch rings occupy slots 0..6, one fewer than the eight rotor slots.
		if (pos < 0 || pos > 6)
			return;

		cage.setNRing(pos, ring);
	}

	public int getNRing(int pos)
	{
		if (pos < 0 || pos > 6)
			return -1;

		return cage.getNRing(pos);
	}


	public void setNRingPos(int pos, int off)
	{
		if (pos < 0 || pos > 6 || off < 0 || off > 35)
			return;

		cage.setNRingPos(pos, off);
	}

	public int getNRingAlphPos(int pos)
	{
		if (pos < 0 || pos > 6)
			return -1;

		return cage.getNRingAlphPos(pos);
	}

	public void setNRingAlphPos(int pos, int off)
	{
		if (pos < 0 || pos > 6 || off < 0 || off > 35)
		{
			System.err.println( "Box::setNRingAlphPos(" + pos + "," + off + "): illegal slot# or offset" );
			return;
		}

		cage.setNRingAlphPos(pos, off);
	}

	public int getNRingPos(int pos)
	{
		if (pos < 0 || pos > 6)
			return -1;

		return cage.getNRingPos(pos);
	}

	public void setBox(Key key)
	{ 
		// setBox proceeds only when both validators return -4; otherwise the cage is left
		// unchanged.
		if (key.validateRotors() != -4 || key.validateNRings() != -4)
			return;

		newNRings = key.useNewNRings();

		for (int i = 0; i < 8; i++)
		{
			setRotor (key.getRotor(i), i);
			// A key offset of 1 gives 0. An offset of 0 gives (0-1)&0xff = 255, which casts to
			// byte -1, and setRotorStart then rejects it with an error message.
			setRotorStart(i, (byte) ((key.getOffset(i) - 1) & 0xff));  // 1-based offset -> 0-based
			// Each window is reset to 'A'; for slot 3, setRotorWin returns without a change.
			setRotorWin(i,  'A');

			// Slot 7 has a rotor but no notch ring.
			if (i == 7)
				continue;

			setNRing (i, key.getNRing(i) - 1);
			setNRingPos (i, key.getNRoffs(i) - 1);  // 1->0, 2->1...
			if (newNRings == true) {
				// Find the corresponding rotor slot, skipping slot 3
				int alphSlot = (i < 3 ? i : i + 1);
				// For i = 3 this uses the start of rotor slot 4; i = 0..2 map to the same slot
				// number.
				setNRingAlphPos(i, getRotorStart (alphSlot));
			} else
				setNRingAlphPos (i, 0);
		}	
	}

	public void reconfigureCage()
	{
		cage.reconfigureCage();
	} 


	//************* message  encoding/decoding helpers *************//


	public String prepareEncString (String in)
	{
		StringBuffer out = new StringBuffer();

		for (int i = 0; i < in.length(); i++)
		{
			char ch = in.charAt(i);
			// Other characters such as punctuation are dropped; for example "A-1" keeps only 'A'
			// and '1'.
			if (Character.isLetterOrDigit(ch) || ch == ' ' || ch == FIG || ch == LET )
				out.append(prepareEncChar (ch));
		}
		return out.toString();
	}


	public String  prepareEncChar (char ch) // register shift recognition
	{

		String out = "";
		// Starting from LET, "A1B" becomes "A", then "JQ", then "VB", giving "AJQVB".
		switch (ch)
		{  

		case ' ':  
			out = out + 'Z'; // space is sent as Z
			break;

		case '0':
			if (reg == Register.LET) {out += "J"; reg = Register.FIG;}
			out += "P";
			break;
		case '1':
			if (reg == Register.LET) {out += "J"; reg = Register.FIG;}
			out += "Q";
			break;
		case '2':
			if (reg == Register.LET) {out += "J"; reg = Register.FIG;}
			out += "W";
			break;
		case '3':
			if (reg == Register.LET) {out +="J"; reg = Register.FIG;}
			out += "E";
			break;
		case '4':
			if (reg == Register.LET) {out += "J"; reg = Register.FIG;}
			out += "R";
			break;
		case '5':
			if (reg == Register.LET) {out += "J"; reg = Register.FIG;}
			out += "T";
			break;
		case '6':
			if (reg == Register.LET) {out += "J"; reg = Register.FIG;}
			out += "Y";
			break;
		case '7':
			if (reg == Register.LET) {out +="J"; reg = Register.FIG;}
			out += "U";
			break;
		case '8':
			if (reg == Register.LET) {out += "J"; reg = Register.FIG;}
			out += "I";
			break;
		case '9':
			if (reg == Register.LET) {out +="J"; reg = Register.FIG;}
			out += "O";
			break;


		// J and Z carry the figure shift and the space, so a literal J is sent as Y and a literal
		// Z as X. After decryption they come back as Y and X.
		case 'J': 
			if (reg == Register.FIG) { out += "V"; reg = Register.LET;}
			out += "Y";
			break;
		case 'Z':
			if (reg == Register.FIG) { out += "V"; reg = Register.LET;}
			out += "X";
			break;

		// The markers always emit their shift letter, even when the register is already in that
		// state.
		case FIG:
			out += "J";
			reg = Register.FIG;
			break;
		case LET:
			out += "V";
			reg = Register.LET;
			break;
		default:   // other characters: switch back to letters if needed
			if (reg == Register.FIG) { out += "V"; reg = Register.LET;}
			out += ch;
			break;
		}
		return  out;
	}


	public String policeDecString (String in)
	{
		StringBuffer out = new StringBuffer();

		for (int i = 0; i < in.length(); i++)
			out.append(policeDecChar (in.charAt(i)));

		return out.toString();
	}


	public String  policeDecChar (char ch) // register shift recognition
	{

		String out = new String();

		// The register here is the same one the encoder left behind. J sets FIG and outputs
		// nothing, and V in FIG gives a space and returns to letters, so "JQVB" decodes to "1 B".
		switch (ch)
		{  

		// Spaces from the five-letter grouping disappear; only Z produces a space.
		case ' ': break;  // skip spaces

		case 'E': 
			if (reg == Register.FIG) {out += "3"; break; }
			out += 'E'; break; 
		case 'I':
			if (reg == Register.FIG) {out+= "8"; break; }
			out += 'I'; 
			break; 
		case 'J': reg = Register.FIG; break; 
		case 'O':
			if (reg == Register.FIG) {out+= "9"; break; }
			out += 'O'; break; 
		case 'P':
			if (reg == Register.FIG) {out+= "0"; break; }
			out += 'P'; break; 
		case 'Q':
			if (reg == Register.FIG) {out+= "1"; break; }
			out += 'Q'; break; 
		case 'R':
			if (reg == Register.FIG) {out+= "4"; break; }
			out += 'R'; break; 
		case 'T':
			if (reg == Register.FIG) {out+= "5"; break; }
			out += 'T';	break; 
		case 'U':
			if (reg == Register.FIG) {out+= "7"; break; }
			out += 'U';	break; 
		case 'V':
			if (reg == Register.FIG) {out+= " "; reg = Register.LET; break; } // V in FIG shifts back to letters
			out += 'V'; break; 
		case 'W':
			if (reg == Register.FIG) {out+= "2"; break; }
			out += 'W'; break; 
		case 'Y':
			if (reg == Register.FIG) {out+= "6"; break; }
			out += 'Y';	break; 
		// Z is a space in both registers.
		case 'Z': out += ' '; break; 

		// Letters with no figure meaning pass through unchanged in either register.
		default: out += ch; break; 
		}

		return out;
	}


	public String encryptString(String input)
	{
		// A wrong mode is only reported; encryption still goes ahead.
		if (currMode != BoxMode.E)
			System.out.println("Box encryptString: box in wrong mode " + currMode);

		String in = prepareEncString (input);
		StringBuffer out = new StringBuffer ();
		boolean doAppend = false;
		int groupCount = 0;

		for (int i = 0; i < in.length(); i++)     // string length determines number of rotor steps
		{
			char enc = cage.encode(in.charAt(i));
			// The separator is written before the next character rather than after a group, so
			// there is no trailing space: ten characters give "ABCDE FGHIJ".
			if (doAppend)
			{
				out.append(" ");
				doAppend = false;
			}
			out.append(enc);

			groupCount++;  // groups of 5 chars separated by spaces

			if (groupCount == 5)
			{
				doAppend = true;
				groupCount = 0;
			}
		}  // main loop

		// This counts the prepared characters, shift letters included, so the input "1" adds 2.
		counter += in.length();

		return out.toString();
	}


	public String decryptString (String input)
	{

		if (currMode != BoxMode.D)
			System.out.println("Box decryptString: box in wrong mode " + currMode);

		StringBuffer inp = new StringBuffer ();

		for (int i = 0; i < input.length(); i++) // take only letters
		{  char ch = input.charAt(i);
		// Only letters reach the cage, which drops group spaces and any digits.
		if (Character.isLetter(ch))
			inp.append(ch);
		}

		counter += inp.length();

		// The cage decodes the letters first, and policeDecString then converts shifts and Z back
		// into digits and spaces.
		return policeDecString (cage.decodeString (inp.toString()));
	}


	public char encryptChar(char ch)
	{
		// Single characters skip the shift preparation and leave the register untouched.
		char out =  cage.encode(ch);
		counter++;
		return out;
	}

	public char decryptChar (char ch)
	{
		counter++;
		return cage.decode(ch);
	}

	//****************** message key accessors ********************//

	public String getMsgKey()
	{
		// Seven windows in slot order with slot 3 skipped, for example "AAAAAAA" right after
		// setBox.
		String s = Character.toString(getRotorWin (0));
		s += Character.toString(getRotorWin (1));
		s += Character.toString(getRotorWin (2));
		s += Character.toString(getRotorWin (4));
		s += Character.toString(getRotorWin (5));
		s += Character.toString(getRotorWin (6));
		s += Character.toString(getRotorWin (7));
		return s;
	}


	public int[] getIntKey()
	{ 
		int key[] = new int[7];
		key[0] =  getRotorInt(0);
		key[1] =  getRotorInt(1);
		key[2] =  getRotorInt(2);
		key[3] =  getRotorInt(4);
		key[4] =  getRotorInt(5);
		key[5] =  getRotorInt(6);
		key[6] =  getRotorInt(7);
		return key;
	}


	public void setMsgKey(String key)
	{ 
		if(key.length() != 7)
		{
			System.err.println("setMsgKey: wrong message key size (must be 7) " + key);
			return;
		}

		// These writes go straight to the cage, without the A–Z and slot checks of
		// Box.setRotorWin.
		cage.setRotorWin(0, key.charAt(0));
		cage.setRotorWin(1, key.charAt(1));
		cage.setRotorWin(2, key.charAt(2));
		cage.setRotorWin(4, key.charAt(3));
		cage.setRotorWin(5, key.charAt(4));
		cage.setRotorWin(6, key.charAt(5));
		cage.setRotorWin(7, key.charAt(6));
	}


	public void setMsgKey(int[] key)
	{ 
		// key must hold at least seven entries; key[3] goes to slot 4, and entries after the
		// seventh are ignored.
		cage.setRotorWin(0, key[0]);
		cage.setRotorWin(1, key[1]);
		cage.setRotorWin(2, key[2]);
		cage.setRotorWin(4, key[3]);
		cage.setRotorWin(5, key[4]);
		cage.setRotorWin(6, key[5]);
		cage.setRotorWin(7, key[6]);
	}


	public void dumpCage()
	{
		System.out.println("Rotor setting is:");
		for (int i = 0; i < 8; i++)
		{
			System.out.print("\t" + i + "-" + cage.getRotor(i) + "\t");
			int start = cage.getRotorStart(i);
			// The start is zero-padded to two digits, so 5 prints as "05".
			String fmt = String.format("%02d", start);
			System.out.print(" Letter Ring offset: "+ fmt + " ");

			// Slot 3 has no window to print.
			if (i != 3)
				System.out.print("\twin: " + cage.getRotorWin(i));

			System.out.println();
		}

		System.out.println("Notch Ring setting is:");
		for (int i = 0; i < 7; i++)
		{
			int  pos = cage.getNRingPos(i);
			// Prints the notch-ring position and its alphabet position side by side, for example
			// "03 - 00".
			String s = String.format("%02d - %02d", pos, cage.getNRingAlphPos(i));
			System.out.println("\t" + i + "-" + cage.getNRing(i) + "\t" + 
					"NRing offset: " + s);
		}
		System.out.println();
		cage.plate.dumpPlate();
	}

	public void dumpBox()
	{ 

		// Prints the mode and register, then the character count, before the cage details.
		System.out.print("Box mode: " + getBoxMode() + " " + getReg() );
		System.out.println("\tprocessed " + counter + " characters");
		dumpCage();
	}

}
