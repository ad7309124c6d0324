/*
 * Maps symbols to the 36 plate positions and back. Each position holds either a letter code or,
 * for a non-letter entry, its own index number. reverseMap inverts currPlate, so enterCage turns a
 * symbol into a position and leaveCage turns a position back into a symbol. Both constructors fill
 * the two tables, from the built-in array or from a 36-character string, and validatePlate checks
 * such a table for duplicates and disallowed letters.
 */
package kl7;

import java.io.Serializable;

public class BasePlate implements Serializable {
	private static final long serialVersionUID = 8211640577341033353L;

	// Represents the Base Plate for KL7.
	final byte basePlate[] = { 'Q', 'P', (byte) 0x00, 'N', 'F', 'C', (byte) 0x03, 'Y', 'O', 'M', (byte) 0x09, 'G', 'R',
			(byte) 0x08, 'U', 'I', (byte) 0x07, 'B', 'H', (byte) 0x02, 'V', 'T', 'W', (byte) 0x06, 'X', 'S', (byte) 0x04, 'J', 'L', 'Z', (byte) 0x05, 'D', 'K', 'E', 'A', (byte) 0x01 };

	final String basePlateVNew = "VER24D5QT6UH8YSIOJCX7L1AW0BZ3PM9KNGF";

	final String basePlateVal = "QP0NFC3YOM9GR8UI7BH2VTW6XS4JLZ5DKEA1";

	byte[] currPlate = null;

	byte[] reverseMap = new byte[256];

	public BasePlate() {
		currPlate = new byte[36];
		for (int i = 0; i < 256; i++)
			reverseMap[i] = -1;
		for (int i = 0; i < 36; i++) {
			if (Character.isLetter(basePlate[i])) {
				currPlate[i] = basePlate[i];
				// Letter codes are at least 65, so they never collide with position numbers 0..35
				// and one table can hold both kinds of key; for example, 'Q' at slot 0 gives
				// reverseMap['Q'] = 0.
				reverseMap[basePlate[i]] = (byte) i;
			} else {
				// A non-letter entry stores the slot index, not its own byte value; for example,
				// slot 2 gets currPlate[2] = 2.
				currPlate[i] = (byte) i;
				reverseMap[i] = (byte) i;
			}
		}
	}

	public BasePlate(String custom) {
		currPlate = new byte[36];
		reverseMap = new byte[256];
		if (!custom.matches("[A-Za-z0-9]{36}")) {
			System.err.println("BasePlate(" + custom + ") malformed string!");
			return;
		}
		for (int i = 0; i < 256; i++)
			reverseMap[i] = -1;
		for (int i = 0; i < 36; i++) {
			char ch = custom.charAt(i);
			if (Character.isLetter(ch))
				currPlate[i] = (byte) ch;
			else if (Character.isDigit(ch))
				currPlate[i] = (byte) i;
			reverseMap[currPlate[i]] = (byte) i;
		}
		if (validatePlate(currPlate) == false) {
			System.err.println("BasePlate(" + custom + ") failed validation!");
			return;
		}
	}

	boolean validatePlate(byte[] custom) {
		boolean result = false;

		byte[] duplicate = new byte[256];
		for (int i = 0; i < 256; i++)
			duplicate[i] = -1;
		if (custom.length != 36) {
			result = false;
		}
		/* verify every character is alphanumeric */
		for (int i = 0; i < 36; i++) {
			byte ch = custom[i];
			if (((ch >= 0) && (ch <= 35)) || (Character.isLetter(ch))) {
				// duplicate is keyed by the byte itself, so a repeated letter or a repeated index
				// is rejected at its second occurrence.
				if (duplicate[ch] == -1)
					duplicate[ch] = ch;
				else {
					System.err.println("validatePlate(): found duplicate char '" + (char) ch + "' at index " + i);
					return false;
				}
			} else {
				System.err.println(
						"validatePlate(): found illegal byte '" + String.format("0x%02x", ch) + "' at index " + i);
				result = false;
				break;
			}
			if (Character.isLetter(ch)) {
				/* verify every letter-value is in the accepted list */
				byte check = (byte) Character.toUpperCase(ch);
				if (basePlateVal.indexOf(check) == -1) {
					result = false;
					break;
				}
				result = true;
			} else {
				if ((ch < 10) && (ch >= 0))
					result = true; // digit is ok
			}
		}
		if (result == false)
			System.err.println("Custom Base Plate failed validation!");
		return result;
	}

	public boolean validateThisPlate() {
		return validatePlate(currPlate);
	}

	public byte enterCage(byte ch) {
		// Returns -1 for any symbol not on the plate.
		return reverseMap[ch];
	}

	public byte leaveCage(byte sym) {
		return currPlate[sym];
	}

	public void dumpPlate() {
		System.out.print("Base Plate:            ");
		int i;
		for (i = 0; i < 36; i++)
			System.out.print(i + "-" + currPlate[i] + " ");
		System.out.println();
		System.out.print("Base Plate reverseMap: ");
		for (i = 0; i < 256; i++) {
			if (reverseMap[i] != -1)
				System.out.print(i + "-" + reverseMap[i] + " ");
		}
		System.out.println("\n");
	}
}
