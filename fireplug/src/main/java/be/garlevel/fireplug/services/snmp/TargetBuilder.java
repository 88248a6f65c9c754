/*
 * Fluent builder that collects a community string, an IP and a port, then produces an SNMPv1
 * community target over UDP. Timeout and retries come from the shared SNMP defaults.
 */
package be.garlevel.fireplug.services.snmp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

public class TargetBuilder {

    private static final Logger log = LoggerFactory.getLogger(TargetBuilder.class);

    private String community;
    private String ip;
    private int port;

    public TargetBuilder community(String community){
        this.community = community;
        return this;
    }

    public TargetBuilder ip(String ip){
        this.ip = ip;
        return this;
    }

    public TargetBuilder port(int port){
        this.port = port;
        return this;
    }

    public CommunityTarget<UdpAddress> build(){
        log.info("build snmp listener {} {} {}",community, ip, port);
        UdpAddress address = (UdpAddress) GenericAddress.parse("udp:" + ip + "/" + port);
        CommunityTarget<UdpAddress> target = new CommunityTarget<>();
        target.setCommunity(new OctetString(community));
        target.setAddress(address);
        target.setVersion(SnmpConstants.DEFAULT_VERSION);
        target.setTimeout(SnmpConstants.DEFAULT_TIMEOUT);
        target.setRetries(SnmpConstants.DEFAULT_RETRY);
        return target;
    }
}
