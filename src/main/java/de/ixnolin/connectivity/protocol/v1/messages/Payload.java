package de.ixnolin.connectivity.protocol.v1.messages;

/**
 * This interface has just one function. To parse the given String to a payload-object.
 * See {@link de.ixnolin.connectivity.protocol.v1.messages.CallMessageContent} or
 * {@link de.ixnolin.connectivity.protocol.v1.messages.ReplyMessageContent}
 */
public interface Payload {

    /**
     * To parse a String to a payload-object you need to call this method on the instantiated payload-object.
     *
     * @param message String which will be parsed to the payload-object.
     * @return Returns the parsed payload-object.
     * @throws UnknownMessageException This exception will be thrown if the parsing will fail.
     */
    public Payload parseMessage(String message);

}
