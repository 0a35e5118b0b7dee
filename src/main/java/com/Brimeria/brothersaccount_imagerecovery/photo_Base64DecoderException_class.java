/*
 * Checked exception that carries only a message, with no added state.
 */
package com.Brimeria.brothersaccount_imagerecovery;

public class photo_Base64DecoderException_class extends Exception {
	private static final long serialVersionUID = 1L;

	public photo_Base64DecoderException_class(String s) {
		super(s);
	}
}
