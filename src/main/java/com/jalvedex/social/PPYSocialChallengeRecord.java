package com.jalvedex.social;

/**
 * Holds one challenge. payloadType tells which of payload or payloadBinary holds the data; the
 * other is null once a setter has run.
 */
public class PPYSocialChallengeRecord {
	
	public static final int PAYLOAD_STRING = 0;
	public static final int PAYLOAD_BINARY = 1;
	
	private int recordID;
	private int challengeDefinitionID;
	private int senderUserID;
	private int receiverUserID;
	
	/**
	 * A new record is of string type with a null payload.
	 */
	private int payloadType = PAYLOAD_STRING;
	private String payload;
	private byte[] payloadBinary;
	
	/** Message from sender. */
	private String message;

	/**
	 * @return Challenge definition ID.
	 */
	public int getChallengeDefinitionID() {
		return challengeDefinitionID;
	}
	
	/**
	 * @return Message from sender.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return Payload info by string type.
	 */
	public String getPayload() {
		return payload;
	}

	/**
	 * @return Payload info by byte[] type.
	 */
	public byte[] getPayloadBinary() {
		return payloadBinary;
	}

	/**
	 * @return Payload info type.
	 */
	public int getPayloadType() {
		return payloadType;
	}

	/**
	 * @return The user who receive the challenge message.
	 */
	public int getReceiverUserID() {
		return receiverUserID;
	}

	/**
	 * @return Challenge record ID.
	 */
	public int getRecordID() {
		return recordID;
	}

	/**
	 * @return The user who send the challenge message.
	 */
	public int getSenderUserID() {
		return senderUserID;
	}

	/**
	 * Set the challenge definition ID.
	 * @param challengeDefinitionID
	 */
	public void setChallengeDefinitionID(int challengeDefinitionID) {
		this.challengeDefinitionID = challengeDefinitionID;
	}
	
	/**
	 * Set message to send to the user who receive the challenge.
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Set payload for <code>PAYLOAD_STRING</code> type.
	 * @param payload for PAYLOAD_STRING type.
	 */
	public void setPayload(String payload) {
		this.payload = payload;
		// Clears the binary field so that payloadType and the populated field stay consistent.
		this.payloadBinary = null;
		this.payloadType = PAYLOAD_STRING;
	}
	
	/**
	 * Set payload for <code>PAYLOAD_BINARY</code> type.
	 * @param payloadBinary for PAYLOAD_BINARY type.
	 */
	public void setPayloadBinary(byte[] payloadBinary) {
		// Stores the caller's array reference without copying, so later changes to the array show
		// up here.
		this.payloadBinary = payloadBinary;
		// Clears the string field, mirroring setPayload.
		this.payload = null;
		this.payloadType = PAYLOAD_BINARY;
	}
	
	/**
	 * Set the user who will receive the challenge.
	 * @param receiverUserID
	 */
	public void setReceiverUserID(int receiverUserID) {
		this.receiverUserID = receiverUserID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public void setSenderUserID(int senderUserID) {
		this.senderUserID = senderUserID;
	}

}
