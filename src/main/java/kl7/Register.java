package kl7;

/**
 * symbolizes internal encoder register state: Letters or Figures
 */
public enum Register {
	/**
	 * Constant order fixes ordinal(): LET is 0, FIG is 1.
	 */
	LET, FIG

}
