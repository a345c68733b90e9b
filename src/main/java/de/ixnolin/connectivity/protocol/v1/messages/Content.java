package de.ixnolin.connectivity.protocol.v1.messages;

/**
 * Implementation of Contents.
 */
public interface Content {

	/**
	 * Fills this instance from the text and returns it, so calls can be chained.
	 */
	public Content parseContent(String content);

}
