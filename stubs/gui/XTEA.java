/*
 * Stand-in for the outside XTEA class that RndXtea uses; no registry serves it. It holds only
 * the members RndXtea calls and hands the cipher itself to Bouncy Castle's XTEAEngine in OFB mode.
 */
package gui;

import java.security.InvalidKeyException;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class XTEA {

	private byte[] key;
	private StreamCipher ofb;

	public XTEA() {
	}

	/**
	 * Takes the 16-byte key. OFB enciphers the key stream in either direction, so decrypt changes
	 * nothing.
	 */
	public void engineInit(byte[] key, boolean decrypt) throws InvalidKeyException {
		if (key == null || key.length != 16)
			throw new InvalidKeyException("XTEA key must be 16 bytes");
		this.key = key.clone();
	}

	/**
	 * Starts the key stream from the 8-byte iv.
	 */
	public void initOFB(byte[] iv) {
		ofb = new OFBBlockCipher(new XTEAEngine(), 64);
		ofb.init(true, new ParametersWithIV(new KeyParameter(key), iv));
	}

	/**
	 * in XORed with the key stream, which goes on from call to call.
	 */
	public byte[] encryptOFB(byte[] in) {
		byte[] out = new byte[in.length];
		ofb.processBytes(in, 0, in.length, out, 0);
		return out;
	}

	public static String getHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
