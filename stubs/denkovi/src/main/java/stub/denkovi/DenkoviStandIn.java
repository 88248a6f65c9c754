/*
 * Starts one simulated IO box per command-line argument, each answering SNMP on UDP port 161 of
 * its address and HTTP on its own port, both over the same relay and input arrays guarded by the
 * box's lock. Each SNMP request reads a fresh sorted snapshot of the values, so GETNEXT walks them
 * in OID order. An XML request applies its Output and Pulse commands before the state is written
 * back, and a pulse is undone later on one scheduler thread. close stops the HTTP server, the SNMP
 * session and that scheduler.
 */
package stub.denkovi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for Denkovi IO boxes (a device), as Fireplug's Denkovi005 driver talks to them: per box an SNMP agent on
 * UDP port 161 of its (loopback) address, any community, serving the relays Q1-Q5, the inputs IN 1-8, the details
 * and GETNEXT for the lookup; and an HTTP server on its port serving /current_state.json?pw= and
 * /current_state.xml?pw= with &amp;OutputN=0|1 and &amp;PulseN=tenths of a second, which switch its relays.
 * A wrong password is refused.
 * <p>
 * Start: {@code DenkoviStandIn 127.0.0.2:8081:secret 127.0.0.3:8082:secret} (address:http port:password per box).
 */
public class DenkoviStandIn {

	public static void main(String[] args) throws IOException {
		for (String box : args) {
			String[] parts = box.split(":", 3);
			start(parts[0], Integer.parseInt(parts[1]), parts[2]);
			System.out.println("Denkovi stand-in on " + parts[0] + " (SNMP 161, HTTP " + parts[1] + ")");
		}
	}

	public static Box start(String ip, int httpPort, String password) throws IOException {
		return new Box(ip, httpPort, password);
	}

	public static class Box implements CommandResponder, Closeable {

		private static final String RELAY = "1.3.6.1.4.1.42505.1.2.3.1.11.";
		private static final String INPUT = "1.3.6.1.4.1.42505.1.2.1.1.7.";

		private final String ip;
		private final String password;
		private final String mac;
		private final int[] relays = new int[5];
		private final int[] inputs = new int[8];
		private final long started = System.currentTimeMillis();
		private final Snmp snmp;
		private final HttpServer http;
		private final ScheduledExecutorService pulses = Executors.newSingleThreadScheduledExecutor();

		Box(String ip, int httpPort, String password) throws IOException {
			this.ip = ip;
			this.password = password;
			this.mac = String.format("00:1A:2B:%02X:%02X:%02X", InetAddress.getByName(ip).getAddress()[3], httpPort >> 8 & 0xff, httpPort & 0xff);
			snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(ip), 161)));
			snmp.addCommandResponder(this);
			snmp.listen();
			http = HttpServer.create(new InetSocketAddress(ip, httpPort), 0);
			http.createContext("/", this::handle);
			http.start();
		}

		public synchronized int relay(int number) {
			return relays[number - 1];
		}

		public synchronized void setInput(int number, int value) {
			inputs[number - 1] = value;
		}

		private synchronized TreeMap<OID, Variable> mib() {
			TreeMap<OID, Variable> mib = new TreeMap<>();
			mib.put(new OID("1.3.6.1.2.1.1.1.0"), new OctetString("Denkovi DAEnetIP4 (stand-in)"));
			mib.put(new OID("1.3.6.1.2.1.1.2.0"), new OID("1.3.6.1.4.1.42505"));
			mib.put(new OID("1.3.6.1.2.1.1.5.0"), new OctetString("DAEnetIP4"));
			mib.put(new OID("1.3.6.1.2.1.1.6.0"), new OctetString("loopback " + ip));
			mib.put(new OID("1.3.6.1.4.1.42505.1.1.1.0"), new OctetString("Denkovi " + ip));
			mib.put(new OID("1.3.6.1.4.1.42505.1.1.2.0"), new OctetString("1.0 stand-in"));
			mib.put(new OID("1.3.6.1.4.1.42505.1.3.6.0"), new TimeTicks((System.currentTimeMillis() - started) / 10));
			for (int i = 0; i < relays.length; i++) {
				mib.put(new OID(RELAY + (8 + i)), new Integer32(relays[i]));
			}
			for (int i = 0; i < inputs.length; i++) {
				mib.put(new OID(INPUT + i), new Integer32(inputs[i]));
			}
			return mib;
		}

		@Override
		public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
			PDU request = event.getPDU();
			// Only GET and GETNEXT are answered; a SET, GETBULK or other request gets no reply at
			// all, whereas an SNMP agent per the standard answers each request, if only with an
			// error.
			if (request == null || (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT)) {
				return;
			}
			TreeMap<OID, Variable> mib = mib();
			PDU response = (PDU) request.clone();
			response.setType(PDU.RESPONSE);
			response.setErrorStatus(PDU.noError);
			response.setErrorIndex(0);
			for (VariableBinding binding : response.getVariableBindings()) {
				if (request.getType() == PDU.GET) {
					binding.setVariable(mib.getOrDefault(binding.getOid(), Null.noSuchObject));
				} else {
					Map.Entry<OID, Variable> next = mib.higherEntry(binding.getOid());
					if (next == null) {
						binding.setVariable(Null.endOfMibView);
					} else {
						binding.setOid(next.getKey());
						binding.setVariable(next.getValue());
					}
				}
			}
			event.setProcessed(true);
			try {
				event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
						event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
						event.getStateReference(), new StatusInformation());
			} catch (Exception e) {
				System.err.println("SNMP answer failed: " + e);
			}
		}

		private void handle(HttpExchange exchange) throws IOException {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
			String path = exchange.getRequestURI().getPath();
			if (!password.equals(query.get("pw"))) {
				reply(exchange, 401, "text/plain", "wrong password");
			} else if (path.equals("/current_state.json")) {
				reply(exchange, 200, "application/json", json());
			} else if (path.equals("/current_state.xml")) {
				query.forEach(this::command);
				reply(exchange, 200, "text/xml", xml());
			} else {
				reply(exchange, 404, "text/plain", "not found");
			}
		}

		private synchronized void command(String key, String value) {
			if (key.matches("Output[1-5]") && value.matches("[01]")) {
				relays[key.charAt(6) - '1'] = Integer.parseInt(value);
				System.out.println(ip + ": " + key + "=" + value);
			} else if (key.matches("Pulse[1-5]") && value.matches("\\d+")) {
				int relay = key.charAt(5) - '1';
				relays[relay] = 1;
				System.out.println(ip + ": " + key + "=" + value + " (tenths of a second)");
				pulses.schedule(() -> {
					synchronized (this) {
						relays[relay] = 0;
					}
				}, Long.parseLong(value) * 100, TimeUnit.MILLISECONDS);
			}
		}

		private synchronized String json() {
			StringBuilder json = new StringBuilder("{\"CurrentState\":{\"Device\":{\"Name\":\"Denkovi " + ip + "\",\"MAC\":\"" + mac + "\"},\"Output\":[");
			for (int i = 0; i < relays.length; i++) {
				json.append(i == 0 ? "" : ",").append("{\"Name\":\"Q").append(i + 1).append("\",\"Value\":\"").append(relays[i]).append("\"}");
			}
			json.append("],\"DigitalInput\":[");
			for (int i = 0; i < inputs.length; i++) {
				json.append(i == 0 ? "" : ",").append("{\"Name\":\"IN").append(i + 1).append("\",\"Value\":\"").append(inputs[i]).append("\"}");
			}
			return json.append("]}}").toString();
		}

		private synchronized String xml() {
			StringBuilder xml = new StringBuilder("<CurrentState><Device><Name>Denkovi " + ip + "</Name><MAC>" + mac + "</MAC></Device>");
			for (int i = 0; i < relays.length; i++) {
				xml.append("<Output><Name>Q").append(i + 1).append("</Name><Value>").append(relays[i]).append("</Value></Output>");
			}
			return xml.append("</CurrentState>").toString();
		}

		private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}

		@Override
		public void close() throws IOException {
			http.stop(0);
			snmp.close();
			pulses.shutdownNow();
		}
	}
}
