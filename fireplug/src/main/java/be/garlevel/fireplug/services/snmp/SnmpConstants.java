/*
 * Default SNMP target settings: version 1, UDP port 161, a three-second timeout and three retries.
 */
package be.garlevel.fireplug.services.snmp;

public interface SnmpConstants {
    int DEFAULT_VERSION = org.snmp4j.mp.SnmpConstants.version1;
    String DEFAULT_PROTOCOL = "udp";
    int DEFAULT_PORT = 161;
    long DEFAULT_TIMEOUT = 3 * 1000L;
    int DEFAULT_RETRY = 3;
}
