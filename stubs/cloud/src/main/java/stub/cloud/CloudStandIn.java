package stub.cloud;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Stand-in for the Fireplug cloud, a server that commands other machines: the device, print and IO APIs that
 * Fireplug desktop calls, and a SockJS + STOMP broker on /ws through which it sends commands to a device's queue
 * (POST /api/send/{code}). It keeps what it is told and answers from that.
 */
@SpringBootApplication
public class CloudStandIn {

	public static void main(String[] args) {
		SpringApplication.run(CloudStandIn.class, args);
	}
}
