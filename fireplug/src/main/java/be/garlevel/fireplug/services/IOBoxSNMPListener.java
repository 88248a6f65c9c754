/*
 * Finds IO boxes over SNMP and receives their traps, using SNMP4J sessions on UDP. lookup sends
 * one SNMPv2c GETNEXT for sysName and sysDescr to a configurable address, broadcast by default. It
 * returns a list that LookupResponseListener fills as answers come in, one LookupDetails per
 * answer. listen binds port 162 and logs every incoming trap through SnmpTrap. snmpGet is a
 * separate blocking GET that reports whether a target answered.
 */
package be.garlevel.fireplug.services;

import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class IOBoxSNMPListener {
    private static final Logger log = LoggerFactory.getLogger(IOBoxSNMPListener.class);
    public static final OID NAME = new OID(new int[]{1, 3, 6, 1, 2, 1, 1, 5}); // sysName
    public static final OID DESCRIPTION = new OID(new int[]{1, 3, 6, 1, 2, 1, 1, 1}); // sysDescr

    private final SettingsService settingsService;
    private final String lookupAddress;

    IOBoxSNMPListener(SettingsService settingsService,
                      @Value("${fireplug.io-box.lookup-address:udp:255.255.255.255/161}") String lookupAddress) {
        this.settingsService = settingsService;
        this.lookupAddress = lookupAddress;
    }

    /**
     * Returns at once; the list is empty at that point and grows on an SNMP4J thread as responses
     * arrive. The community is "public", with one retry and a 5000 ms timeout. Any failure is
     * logged and yields a new empty list, including a lookupAddress that is not a UDP address and
     * so fails the cast.
     */
    public ObservableList<LookupDetails> lookup() {
        try {
            TransportMapping transport = new DefaultUdpTransportMapping();
            Snmp snmp = new Snmp(transport);
            snmp.listen();
            Address targetAddress = GenericAddress.parse(lookupAddress);
            CommunityTarget<UdpAddress> target = new CommunityTarget<>();
            target.setCommunity(new OctetString("public"));
            target.setAddress((UdpAddress) targetAddress);
            target.setRetries(1);
            target.setTimeout(5000);
            target.setVersion(SnmpConstants.version2c); // setting snmp version

            PDU pdu = new PDU();
            pdu.add(new VariableBinding(NAME));
            pdu.add(new VariableBinding(DESCRIPTION));
            // GETNEXT asks each answering agent for the next variable after each requested OID.
            pdu.setType(PDU.GETNEXT);

            // responses arrive asynchronously and are added to the returned list
            ObservableList<LookupDetails> result = FXCollections.observableArrayList();
            LookupResponseListener listener = new LookupResponseListener(result);
            snmp.send(pdu, target, null, listener);
            return result;
        } catch (Exception e) {
            log.error("Unable to handle SNMP trap", e);
            return FXCollections.observableArrayList();
        }
    }

    /**
     * Collects one LookupDetails per answer. A null response marks the end of the lookup, after
     * which the session is closed and finished turns true.
     */
    class LookupResponseListener implements ResponseListener {
        boolean finished = false;
        ObservableList<LookupDetails> result;

        public LookupResponseListener(ObservableList<LookupDetails> result) {
            this.result = result;
        }

        public void onResponse(ResponseEvent event) {
            System.out.println("Received response PDU is: " + event.getResponse() + " - " + event.getPeerAddress());
            if (event.getResponse() == null) {
                finished = true;
                // no more answers: the lookup's session and socket are released
                try {
                    ((Snmp) event.getSource()).close();
                } catch (IOException e) {
                    log.error("Unable to close the SNMP session", e);
                }
            } else {
                result.add(new LookupDetails(event));
            }
        }

        public boolean isFinished() {
            return finished;
        }
    }

    /**
     * Snapshot of one answering agent: the response's values for the two OIDs and the sender's
     * address, all turned into strings in the constructor.
     */
    public class LookupDetails {
        public String name;
        private String description;
        public String address;

        LookupDetails(ResponseEvent event) {
            this.name = event.getResponse().getVariable(NAME).toString();
            this.description = event.getResponse().getVariable(DESCRIPTION).toString();
            this.address = event.getPeerAddress().toString();
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Binds UDP port 162 on every interface before creating the session, then registers SnmpTrap
     * for incoming PDUs. Failures, such as the port already being bound, are logged and the method
     * returns without listening.
     */
    public void listen() {
        try {
            log.info("Listening for SNMP events");
            Address address = GenericAddress.parse("udp:0.0.0.0/162");
            TransportMapping<UdpAddress> transport = new DefaultUdpTransportMapping((UdpAddress) address);
            transport.listen();
            Snmp snmp = new Snmp(transport);
            snmp.addCommandResponder(new SnmpTrap());
        } catch (Exception e) {
            log.error("Unable to handle SNMP trap", e);
        }
    }

    /**
     * Logs each received PDU's type, error status and variable bindings after printing the whole
     * event to standard output; an event without a PDU is only printed.
     */
    public static class SnmpTrap implements CommandResponder {
        private static final Logger log = LoggerFactory.getLogger(SnmpTrap.class);

        public <A extends Address> void processPdu(CommandResponderEvent<A> cmdRespEvent) {
            System.out.println(cmdRespEvent);
            PDU pdu = cmdRespEvent.getPDU();
            if (pdu != null) {
                log.info("Trap Type = {}", pdu.getType());
                log.info("Error = {}", pdu.getErrorStatusText());
                log.info("Variables = {}", pdu.getVariableBindings());
            }
        }
    }

    /**
     * @param target the snmp target
     * @param oid    the oid to get
     * @return true if snmp get performed, false otherwise
     */
    public static boolean snmpGet(CommunityTarget target, String oid) {
        // Sends a blocking GET for the dotted oid and waits up to the target's timeout and
        // retries. It returns true when any response arrives, whatever its error status, and false
        // on timeout or any exception. Once a session has been created, the finally block closes
        // it.
        Snmp snmp = null;
        try {
            PDU pdu = new PDU();
            pdu.add(new VariableBinding(new OID(oid)));
            pdu.setType(PDU.GET);

            DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();
            snmp = new Snmp(transport);
            snmp.listen();
            log.trace("-------> PDU <-------");
            ResponseEvent respEvent = snmp.send(pdu, target);
            log.trace("PeerAddress: {}", respEvent.getPeerAddress());
            PDU response = respEvent.getResponse();
            if (response == null) {
                log.trace("response is null, request time out");
                return false;
            }
            log.trace("response pdu size is " + response.size());
            for (int i = 0; i < response.size(); i++) {
                VariableBinding vb = response.get(i);
                log.trace("{} = {}", vb.getOid(), vb.getVariable());
            }
            return true;
        } catch (Exception e) {
            log.error("SNMP Get Exception:", e);
            return false;
        } finally {
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (IOException ex1) {
                    // A failed close is ignored; the result already decided in the try block
                    // stands.
                    snmp = null;
                }
            }
        }
    }
}
