/*
 * Read-only source of the broker URL, the reconnect flag and the in-flight message limit.
 */
package de.ixnolin.connectivity.configuration;

public interface ConnectionSettings {

  String brokerUrl();

  boolean isAutomaticReconnect();

  int getMaxInflightMessages();
}
