package stub.cloud;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.config.ChannelRegistration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.messaging.support.ChannelInterceptor;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;
import org.springframework.web.socket.server.HandshakeInterceptor;

/**
 * SockJS + STOMP on /ws with a broker for /queue; only registered devices (basic auth token:accessToken) may
 * connect. What the devices send is printed.
 */
@Configuration
@EnableWebSocketMessageBroker
public class SocketConfig implements WebSocketMessageBrokerConfigurer {

	private static final Logger log = LoggerFactory.getLogger("cloud.socket");
	private final CloudState state;

	public SocketConfig(CloudState state) {
		this.state = state;
	}

	@Override
	public void registerStompEndpoints(StompEndpointRegistry registry) {
		registry.addEndpoint("/ws").addInterceptors(new HandshakeInterceptor() {
			@Override
			public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response, WebSocketHandler handler,
					Map<String, Object> attributes) {
				return state.byBasicAuth(request.getHeaders().getFirst("Authorization"))
						.map(device -> attributes.put("code", device.code) == null)
						.orElseGet(() -> {
							log.info("Socket refused: unknown device credentials");
							response.setStatusCode(HttpStatus.UNAUTHORIZED);
							return false;
						});
			}

			@Override
			public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response, WebSocketHandler handler,
					Exception exception) {
			}
		}).withSockJS();
	}

	@Override
	public void configureMessageBroker(MessageBrokerRegistry registry) {
		registry.enableSimpleBroker("/queue");
	}

	@Override
	public void configureClientInboundChannel(ChannelRegistration registration) {
		registration.interceptors(new ChannelInterceptor() {
			@Override
			public Message<?> preSend(Message<?> message, MessageChannel channel) {
				StompHeaderAccessor accessor = StompHeaderAccessor.wrap(message);
				Object code = accessor.getSessionAttributes() == null ? null : accessor.getSessionAttributes().get("code");
				if (accessor.getCommand() == null || code == null) {
					return message;
				}
				switch (accessor.getCommand()) {
					case CONNECT -> {
						state.connected.add(code.toString());
						log.info("Device {} connected", code);
					}
					case DISCONNECT -> {
						state.connected.remove(code.toString());
						log.info("Device {} disconnected", code);
					}
					case SUBSCRIBE -> {
						state.frames.add("SUBSCRIBE " + accessor.getDestination());
						log.info("Device {} subscribed to {}", code, accessor.getDestination());
					}
					case SEND -> {
						String body = new String((byte[]) message.getPayload(), StandardCharsets.UTF_8);
						state.frames.add("SEND " + accessor.getDestination() + " " + body);
						log.info("Device {} sent to {} {}: {}", code, accessor.getDestination(), accessor.toNativeHeaderMap(), body);
					}
					default -> {
					}
				}
				return message;
			}
		});
	}
}
