package be.garlevel.fireplug.config;

public interface DeviceSocket {

    /**
     * Ends every open session that the implementation holds.
     */
    void terminateSessions();
}
