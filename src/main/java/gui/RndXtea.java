/*
 * Deterministic random source: a password is hashed with SHA-512 together with a fixed suffix, and
 * the digest seeds an XTEA cipher run in OFB mode. Every value is cut from that cipher's output,
 * so the same password leads to the same key and IV.
 */
package gui;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.swing.JOptionPane;

public class RndXtea extends SecureRandom{

	private static final long serialVersionUID = 4404366351435991345L;
	private XTEA xt;
	private byte[] xkey;
	private byte[] xiv;
	private int isize=4;
	private byte[] itmp=new byte[isize];
	
	
	public static void main(String[] x){
		int i=0;
		int n=0;
		byte[] tmp= new byte[15];
		RndXtea r = new RndXtea("testing2");
		r.nextBytes(tmp);
	    System.out.println("Rnd bytes: "+XTEA.getHex(tmp));
		for (i=0;i<10;i++){
			n=26+i*5;
			System.out.println("Rnd int:   "+r.nextInt(n)+" \ti="+i+" x="+n);
		}
	}

	public RndXtea() {
		xkey = new byte[16];
		xiv = new byte[8];
	}
	
	public RndXtea(String key) {
		this();
		MessageDigest md=null;
		  try {
			md = MessageDigest.getInstance("SHA-512");
		  } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not generate pseudorandom seed from given password - Sha512 not supported...", "SERIOUS ERROR", JOptionPane.ERROR_MESSAGE);
			return;
		  }
		  md.update(key.getBytes());
		  md.update("codebooking".getBytes());
		  byte[] digest=md.digest();
		  setSeed(digest);
	}
	
	@Override
	public void setSeed(byte[] key){
		int i=0;
		if (key.length <24) {
			throw new IllegalArgumentException("Input digest too short! got="+key.length+" needed>="+24);
		}
		for ( i = 0;i<isize;i++ ) itmp[i]=0;
		for ( i = 0;i<8;i++ ) xiv[i]=key[i];
		for ( i = 0;i<16;i++ ) xkey[i]=key[i+8];
		xt = new XTEA();
		
		try {
			xt.engineInit(xkey, false);
			xt.initOFB(xiv);
		} catch ( InvalidKeyException ex) {
			ex.printStackTrace();
		}
		
	}
	
	@Override
	public int nextInt(int x){
		int i=0;
		int z=0;
		// Four bytes of cipher output are read big-endian into z, which may be negative, and the
		// remainder is then moved into 0 to x-1. For bytes FF FF FF FF, z is -1, -1 % 26 is -1,
		// and adding 26 gives 25.
		byte[] it = xt.encryptOFB(itmp);
		for (i=0;i<it.length;i++)
			z=(z<<8)|(it[i]&0xff);
		
		z=z%x;
		for (;z<0;z+=x);
		return z;
	}
	
	public long nextLong(long x){
		int sz=8;
		int i=0;
		long r=0;
		byte[] iln= new byte[sz];
		 for (i=0;i<sz;i++) iln[i]=0; 
		byte[] z = xt.encryptOFB(iln);
		for (i=0;i<sz;i++)
			r=(r<<8)|(z[i]&0xff);
		r=r%x;
		for (;r<0;r+=x);
		return r;
	}
	
	@Override
	public void nextBytes(byte[] x){
		byte[] z = xt.encryptOFB(x);
		for (int i=0;i<x.length;i++) x[i]=z[i];
	}

}
