/*
 * Keeps the recipient and body of a code, each passed through the inherited checkIfNotEmpty, and
 * reports the fixed format code 9.
 */
package de.norsalin.neoreadersdk;

public class SMSCodeParameters extends CodeParameters {
	
	private String recipient; /* Der/die Empfänger */
	private String body;      /* Der Inhalt der SMS */
	
	SMSCodeParameters(String s1, String s2) {
		
		this.recipient = null;
		this.body = null;
		
		this.recipient = this.checkIfNotEmpty(s1);
		this.body = this.checkIfNotEmpty(s2);
		
	}
	
	@Override
	public int getFormat() {

		return 9;
	}

	public String getRecipient() {
		
		return this.recipient;
	}

	public String getBody() {
		
		return this.body;
	}
}
