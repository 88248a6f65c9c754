/*
 * Drives a networked relay box over SNMP and HTTP. Constructing one starts a scheduled task that
 * reads five relay outputs and eight inputs in a single SNMP GET every five seconds. Each poll
 * updates the shared RelayStatus objects in place and pushes a BoxStatus onto the JavaFX thread.
 * Commands go the other way over HTTP: each text line, such as "2 pulse 3", is parsed into a query
 * suffix and sent to the box's current_state.xml page along with the password. getDetails and
 * getRawStatus make their own one-off SNMP and HTTP calls, and close stops the polling.
 */
package be.garlevel.fireplug.models.iobox;

import be.garlevel.fireplug.models.iobox.factory.Box;
import be.garlevel.fireplug.models.iobox.factory.BoxDetails;
import be.garlevel.fireplug.services.snmp.SnmpConstants;
import be.garlevel.fireplug.services.snmp.TargetBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

public class Denkovi005 implements Box {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final String identifier;
    private final String ip;
    private final int port;
    private final String password;
    /**
     * Starts as DISABLED and stays so if start fails; the polling task writes it only through
     * Platform.runLater, so listeners run on the JavaFX thread.
     */
    private final SimpleObjectProperty<BoxStatus> status = new SimpleObjectProperty<>(BoxStatus.DISABLED);

    /**
     * Each entry pairs an OID string with a label; the polling task changes their status in place
     * while getStatus hands the same objects out.
     */
    private final List<RelayStatus> relayOids = new ArrayList<>();
    private final List<RelayStatus> inputOids = new ArrayList<>();
    /**
     * Runs the SnmpHandler poll until close shuts it down.
     */
    private final ThreadPoolTaskScheduler threadPoolTaskScheduler = new ThreadPoolTaskScheduler();
    /**
     * Session opened in start and reused by every poll; stays null if creating the transport
     * fails.
     */
    private Snmp snmp;

    public Denkovi005(String identifier, String ip, int port, String password) {
        this.identifier = identifier;
        this.ip = ip;
        this.port = port;
        this.password = password;

        // The OID strings keep a leading dot because SnmpHandler compares them with formatted
        // response OIDs that it prefixes with a dot.
        relayOids.addAll(Arrays.asList(
                new RelayStatus(".1.3.6.1.4.1.42505.1.2.3.1.11.8", "Q1"),
                new RelayStatus(".1.3.6.1.4.1.42505.1.2.3.1.11.9", "Q2"),
                new RelayStatus(".1.3.6.1.4.1.42505.1.2.3.1.11.10", "Q3"),
                new RelayStatus(".1.3.6.1.4.1.42505.1.2.3.1.11.11", "Q4"),
                new RelayStatus(".1.3.6.1.4.1.42505.1.2.3.1.11.12", "Q5")
                           ));

        inputOids.addAll(Arrays.asList(
                new RelayStatus(".1.3.6.1.4.1.42505.1.2.1.1.7.0", "IN 1"),
                new RelayStatus(".1.3.6.1.4.1.42505.1.2.1.1.7.1", "IN 2"),
                new RelayStatus(".1.3.6.1.4.1.42505.1.2.1.1.7.2", "IN 3"),
                new RelayStatus(".1.3.6.1.4.1.42505.1.2.1.1.7.3", "IN 4"),
                new RelayStatus(".1.3.6.1.4.1.42505.1.2.1.1.7.4", "IN 5"),
                new RelayStatus(".1.3.6.1.4.1.42505.1.2.1.1.7.5", "IN 6"),
                new RelayStatus(".1.3.6.1.4.1.42505.1.2.1.1.7.6", "IN 7"),
                new RelayStatus(".1.3.6.1.4.1.42505.1.2.1.1.7.7", "IN 8")
                           ));

        // Polling begins as soon as the object exists, so both lists must already be filled at
        // this point.
        start();
    }

    private void start() {
        try {

            DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();
            snmp = new Snmp(transport);

            // listen must run before send so the session can receive the replies to its GETs.
            snmp.listen();

            // One PDU of 13 bindings, five relays then eight inputs, is built once here and resent
            // on every poll.
            PDU pdu = new PDU();
            pdu.setType(PDU.GET);

            for (RelayStatus oid : relayOids) {
                log.info("Sending relay status to {}", oid.getOid());
                pdu.add(new VariableBinding(new OID(oid.getOid())));
            }

            for (RelayStatus oid : inputOids) {
                log.info("Requesting input status for {}", oid.getOid());
                pdu.add(new VariableBinding(new OID(oid.getOid())));
            }

            // SNMP goes to the standard SNMP port with community read; the port field is used only
            // for the HTTP interface.
            CommunityTarget<UdpAddress> target = new TargetBuilder()
                    .ip(ip)
                    .community("read")
                    .port(SnmpConstants.DEFAULT_PORT)
                    .build();

            threadPoolTaskScheduler.setThreadNamePrefix("Denkovi005");
            threadPoolTaskScheduler.initialize();
            // A fixed delay means five seconds pass between the end of one poll and the start of
            // the next, so a slow timeout never makes polls overlap.
            threadPoolTaskScheduler.scheduleWithFixedDelay(
                    new SnmpHandler(snmp, target, pdu, relayOids, inputOids,
                            s -> Platform.runLater(() -> status.setValue(s))),
                    Duration.ofSeconds(5));

        } catch (Exception e) {
            // A failure here is only logged, so no poll is scheduled and the status stays
            // DISABLED.
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Performs one blocking SNMP GET per run and maps the reply onto the shared RelayStatus
     * objects and the status callback.
     */
    public static class SnmpHandler implements Runnable {

        private static final Logger logger = LoggerFactory.getLogger("SNMPHANDLER");

        private final Snmp snmp;
        private final CommunityTarget<UdpAddress> target;
        private final PDU pdu;
        private final List<RelayStatus> relayOids;
        private final List<RelayStatus> inputOids;
        Consumer<BoxStatus> onStatusChange;

        public SnmpHandler(Snmp snmp, CommunityTarget<UdpAddress> target, PDU pdu,
                           List<RelayStatus> relayOids,
                           List<RelayStatus> inputOids,
                           Consumer<BoxStatus> onStatusChange) {
            this.snmp = snmp;
            this.target = target;
            this.pdu = pdu;
            this.relayOids = relayOids;
            this.inputOids = inputOids;
            this.onStatusChange = onStatusChange;
        }

        @Override
        public void run() {
            try {
                logger.trace("-------> PDU <-------"); //NON-NLS
                logger.trace(target.toString());
                // send blocks until a reply arrives or the target's timeout passes; a timeout
                // yields a null response rather than an exception.
                ResponseEvent<UdpAddress> respEvent = snmp.send(pdu, target);
                logger.debug("PeerAddress: {}", respEvent.getPeerAddress()); //NON-NLS
                PDU response = respEvent.getResponse();

                if (response == null) {
                    logger.warn("response is null, request time out"); //NON-NLS
                    // On timeout every relay and input is marked DISCONNECTED, so no stale ON or
                    // OFF value remains.
                    relayOids.forEach(relayStatus -> relayStatus.setStatus(RelayStatus.Status.DISCONNECTED));
                    inputOids.forEach(relayStatus -> relayStatus.setStatus(RelayStatus.Status.DISCONNECTED));
                    onStatusChange.accept(BoxStatus.DISCONNECTED);
                } else {
                    logger.trace("response pdu size is {}", response.size());  //NON-NLS

                    // Each binding is looked up in both lists; a binding that matches neither is
                    // ignored.
                    for (int i = 0; i < response.size(); i++) {
                        VariableBinding vb = response.get(i);
                        logger.trace("{} = {}", vb.getOid().format(), vb.getVariable());  //NON-NLS
                        relayOids.stream()
                                .filter(relayStatus -> relayStatus.getOid().equals("." + vb.getOid().format()))
                                .forEach(relayStatus -> relayStatus.setStatus(vb.getVariable().toInt() == 1 ? RelayStatus.Status.ON : RelayStatus.Status.OFF));

                        inputOids.stream()
                                .filter(relayStatus -> relayStatus.getOid().equals("." + vb.getOid().format()))
                                .forEach(relayStatus -> relayStatus.setStatus(vb.getVariable().toInt() == 1 ? RelayStatus.Status.ON : RelayStatus.Status.OFF));

                    }
                    // ACTIVE follows any non-null response, whatever bindings it carried.
                    onStatusChange.accept(BoxStatus.ACTIVE);
                }
            } catch (IOException e) {
                // An I/O error whose message contains "Host is down" maps to DOWN and any other
                // maps to DISABLED; in both cases relays and inputs keep their last values.
                if (e.getMessage().contains("Host is down")) {
                    onStatusChange.accept(BoxStatus.DOWN);
                } else {
                    onStatusChange.accept(BoxStatus.DISABLED);
                }
                logger.info(e.getMessage());
            }
        }
    }

    @Override
    public List<RelayStatus> getStatus() {
        // Returns a fresh list, relays first and then inputs, holding the same live RelayStatus
        // objects the polling task updates.
        List<RelayStatus> relayStatuses = new ArrayList<>();

        relayStatuses.addAll(relayOids);
        relayStatuses.addAll(inputOids);

        return relayStatuses;
    }

    @Override
    public String getRawStatus() {
        // Fetches the box's JSON state page with the password as a query parameter and returns the
        // body whatever the HTTP status; any failure yields an empty string.
        try {
            HttpClient client = HttpClient
                    .newBuilder()
                    .connectTimeout(Duration.ofSeconds(5))
                    .build();

            HttpRequest state = HttpRequest.newBuilder()
                    .timeout(Duration.ofSeconds(5))
                    .uri(URI.create("http://" + ip + ":" + port + "/current_state.json?pw=" + password))
                    .build();

            HttpResponse<String> response = client.send(state, HttpResponse.BodyHandlers.ofString());

            log.info("Response from json: {}", response.body());

            return response.body();

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return "";
        }
    }

    @Override
    public SimpleObjectProperty<BoxStatus> getBoxStatus() {
        return status;
    }

    @Override
    public BoxDetails getDetails() {
        // Uses its own short-lived SNMP session, closed by try-with-resources, apart from the
        // polling session.
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            snmp.listen();

            PDU pdu = new PDU();
            pdu.setType(PDU.GET);

            OID version = new OID(".1.3.6.1.4.1.42505.1.1.2.0");
            OID uptime = new OID(".1.3.6.1.4.1.42505.1.3.6.0");
            OID sysName = new OID(".1.3.6.1.2.1.1.5.0");
            OID location = new OID(".1.3.6.1.2.1.1.6.0");
            OID description = new OID(".1.3.6.1.2.1.1.1.0");
            OID name = new OID(".1.3.6.1.4.1.42505.1.1.1.0");

            // All six values are requested in one GET and read back by OID, so the order of the
            // bindings does not matter.
            pdu.add(new VariableBinding(name));
            pdu.add(new VariableBinding(version));
            pdu.add(new VariableBinding(uptime));
            pdu.add(new VariableBinding(sysName));
            pdu.add(new VariableBinding(location));
            pdu.add(new VariableBinding(description));

            CommunityTarget<UdpAddress> target = new TargetBuilder()
                    .ip(ip)
                    .community("read")
                    .port(SnmpConstants.DEFAULT_PORT)
                    .build();

            ResponseEvent<UdpAddress> respEvent = snmp.send(pdu, target);
            PDU response = respEvent.getResponse();

            // Without an SNMP reply the HTTP call is skipped and empty details are returned.
            if (response == null) {
                log.warn("response is null, no data to show"); //NON-NLS
                return BoxDetails.empty();
            } else {
                log.info("response pdu size is {}", response.size());  //NON-NLS

                HttpClient client = HttpClient
                        .newBuilder()
                        .connectTimeout(Duration.ofSeconds(5))
                        .build();

                HttpRequest state = HttpRequest.newBuilder()
                        .timeout(Duration.ofSeconds(5))
                        .uri(URI.create("http://" + ip + ":" + port + "/current_state.json?pw=" + password))
                        .build();

                HttpResponse<String> stateResponse = client.send(state, HttpResponse.BodyHandlers.ofString());

                log.info("Response from json: {}", stateResponse.body());
                JsonNode jsonNode = new ObjectMapper().readTree(stateResponse.body());
                // The MAC comes from the JSON page and falls back to a dash placeholder when the
                // path is absent.
                return new BoxDetails(response.getVariable(name).toString(),
                        response.getVariable(version).toString(),
                        response.getVariable(uptime).toString(),
                        response.getVariable(location).toString(),
                        response.getVariable(sysName).toString(),
                        response.getVariable(description).toString(),
                        jsonNode.at("/CurrentState/Device/MAC").asText("--:--:--:--:--:--")
                );
            }
        } catch (Exception e) {
            // Any SNMP, HTTP or JSON failure ends up here and results in empty details.
            log.error(e.getMessage(), e);
        }

        return BoxDetails.empty();
    }

    @Override
    public void sendCommand(String input) {
        // one thread runs the commands in turn, so they reach the box in the order given
        new Thread(() -> {
            // The input is split on every CR or LF, so a CRLF pair yields an empty command, which
            // fails validation and is only logged.
            for (String command : input.split("[\r\n]")) {
                log.info("Handling input => {}", command); //NON-NLS
                // run is called directly, so each Handler executes on this loop's thread and not
                // as a thread of its own.
                new Handler(ip, port, password, command).run();
            }
        }).start();
    }

    @Override
    public void close() {
        // stops the status polling of a box that is removed or replaced
        threadPoolTaskScheduler.shutdown();
        // snmp is still null if start failed before creating the session.
        try {
            if (snmp != null) {
                snmp.close();
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String getType() {
        return "Denkovi005"; //NON-NLS
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public List<String> getCommandNames() {
        // These names are upper case, while parseCommand accepts the lower-case words on, off and
        // pulse.
        return Arrays.stream(Command.values()).map(Enum::name).collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return "Denkovi005{" +
                "identifier='" + identifier + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", password='" + password + '\'' +
                '}';
    }

    /**
     * Turns a relay number and a duration into the query suffix that is appended to the state URL.
     */
    enum Command {
        PULSE,
        ON,
        OFF,
        STATE;

        private final Logger log = LoggerFactory.getLogger(getClass());

        String getCommand(int relay, int time) {
            switch (this) {
                case PULSE:
                    log.info("Sending PULSE ({} s) to relay {}", time, relay); //NON-NLS
                    // Time is given in seconds and sent in tenths: relay 2 with 3 seconds gives
                    // "&Pulse2=30".
                    return "&Pulse" + relay + "=" + time * 10; //NON-NLS
                case ON:
                    log.info("Sending ON to relay {}", relay); //NON-NLS
                    return "&Output" + relay + "=1"; //NON-NLS
                case OFF:
                    log.info("Sending OFF to relay {}", relay); //NON-NLS
                    return "&Output" + relay + "=0"; //NON-NLS
                default:
                    log.info("Requesting current state of relays"); //NON-NLS
                    // STATE adds nothing, so the request only reads the current state.
                    return "";
            }
        }
    }

    /**
     * Carries one command line to the box over HTTP; sendCommand calls its run method directly.
     */
    private static class Handler extends Thread {

        private final Logger log = LoggerFactory.getLogger(getClass());

        String ip;
        int port;
        String password;
        String input;

        Handler(String ip, int port, String password, String input) {
            this.ip = ip;
            this.port = port;
            this.password = password;
            this.input = input;
        }

        @Override
        public void run() {
            try {
                HttpClient client = HttpClient
                        .newBuilder()
                        .connectTimeout(Duration.ofSeconds(5))
                        .build();

                log.info("Logging in ..."); //NON-NLS

                // This first request is sent without waiting; its body is logged whenever it
                // arrives, which may be after the command request.
                HttpRequest login = HttpRequest.newBuilder()
                        .timeout(Duration.ofSeconds(5))
                        .uri(URI.create("http://" + ip + ":" + port + "/current_state.xml?pw=" + password))
                        .build();

                client.sendAsync(login, HttpResponse.BodyHandlers.ofString())
                        .thenApply(HttpResponse::body)
                        .thenAccept(log::info);

                // For "2 on" the URL ends in "pw=" plus the password followed by "&Output2=1".
                String url = "http://" + ip + ":" + port + "/current_state.xml?pw=" + password + parseCommand(input);
                // the password is masked so it does not end up in the log
                log.info("Sending request => {}", url.replace("pw=" + password, "pw=***")); //NON-NLS

                HttpRequest request = HttpRequest.newBuilder()
                        .timeout(Duration.ofSeconds(5))
                        .uri(URI.create(url))
                        .build();

                // HTTP errors are logged by exceptionally, so join returns normally and the loop
                // in sendCommand moves on to the next line.
                client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                        .thenApply(HttpResponse::body)
                        .thenAccept(log::info)
                        .exceptionally(throwable -> {
                            log.error("Problem", throwable); //NON-NLS
                            return null;
                        })
                        .join(); // the next command waits for this one

            } catch (InvalidInputException | NumberFormatException e) {
                // Only parse failures are caught here; a relay or duration that is not a number
                // surfaces as NumberFormatException.
                log.error("Unable to parse the input ", e); //NON-NLS
            }
        }

        /**
         * Splits on single spaces: "relay action" gets a default duration of "1", "relay action
         * duration" passes unchanged and any other token count is rejected; two spaces in a row
         * add an empty token.
         */
        private List<String> validateInput(String input) throws InvalidInputException {
            String[] data = input.split(" ");
            List<String> result = new ArrayList<>(Arrays.asList(data));

            if (result.size() == 2) {
                result.add("1");
                return result;
            } else if (result.size() == 3) {
                return result;
            } else {
                throw new InvalidInputException(input);
            }
        }

        private String parseCommand(String input) throws InvalidInputException {
            List<String> data = validateInput(input);

            Command command;

            // Matching is case-sensitive, and any word other than on, off or pulse becomes STATE;
            // for example "3 status" becomes ["3", "status", "1"] and yields an empty suffix.
            switch (data.get(1)) {
                case "on":    //NON-NLS
                    command = Command.ON;
                    break;
                case "off":   //NON-NLS
                    command = Command.OFF;
                    break;
                case "pulse": //NON-NLS
                    command = Command.PULSE;
                    break;
                default:
                    command = Command.STATE;
                    break;
            }
            // The relay and duration are parsed only after the word is matched, so "2 on" gives
            // relay 2 with duration 1 and "&Output2=1".
            return command.getCommand(Integer.parseInt(data.get(0)), Integer.parseInt(data.get(2)));
        }

    }

}
