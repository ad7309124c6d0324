package kl7;

/**
 * Box.setBoxMode steps the rotors only on some transitions between these modes.
 */
public enum BoxMode
{
	O,  /* off */
	P,  /* to encrypt message/change message key */ 
	E,  /* encrypt */
	D   /* decrypt */
}
