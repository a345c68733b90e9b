package de.ixnolin.connectivity.connection;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A simple PriorityBlockingQueue which ensures an unbounded growth
 * threadsafetyness and blocking behaviour.
 */
public class MessageQueue {

    /**
     * Created eagerly when the class loads.
     */
    private static MessageQueue INSTANCE = new MessageQueue();
    /**
     * Raw queue uses natural ordering, so inserted elements must be Comparable or offer throws
     * ClassCastException.
     */
    BlockingQueue queue = new PriorityBlockingQueue();
}
