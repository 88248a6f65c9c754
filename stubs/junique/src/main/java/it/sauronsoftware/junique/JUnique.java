package it.sauronsoftware.junique;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for JUnique, which no registry serves. A lock is a file lock under the temporary directory, one per id
 * on this machine; its holder listens on a loopback port (written beside the lock) for the messages of other
 * processes and hands them to its {@link MessageHandler}.
 */
public final class JUnique {

	private record Held(FileChannel channel, FileLock lock, ServerSocket server) {
	}

	private static final Map<String, Held> HELD = new HashMap<>();

	private JUnique() {
	}

	/**
	 * Only the overload that takes a handler exists in this stub; JUnique also offers
	 * acquireLock(id) without one.
	 */
	public static synchronized void acquireLock(String id, MessageHandler handler) throws AlreadyLockedException {
		if (HELD.containsKey(id)) {
			throw new AlreadyLockedException(id);
		}
		Path dir = directory(id);
		try {
			Files.createDirectories(dir);
			FileChannel channel = FileChannel.open(dir.resolve("lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
			FileLock lock;
			try {
				lock = channel.tryLock();
			} catch (OverlappingFileLockException e) {
				lock = null;
			}
			if (lock == null) {
				channel.close();
				throw new AlreadyLockedException(id);
			}
			ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Files.writeString(dir.resolve("port"), Integer.toString(server.getLocalPort()));
			Thread listener = new Thread(() -> serve(server, handler), "junique-" + id);
			listener.setDaemon(true);
			listener.start();
			HELD.put(id, new Held(channel, lock, server));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized void releaseLock(String id) {
		Held held = HELD.remove(id);
		if (held == null) {
			return;
		}
		try {
			held.server().close();
			Files.deleteIfExists(directory(id).resolve("port"));
			held.lock().release();
			held.channel().close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Sends a message to the holder of the lock; returns its answer, or null when nobody holds the lock.
	 */
	public static String sendMessage(String id, String message) {
		try {
			Path port = directory(id).resolve("port");
			if (!Files.exists(port)) {
				return null;
			}
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(Files.readString(port).trim()))) {
				new DataOutputStream(socket.getOutputStream()).writeUTF(message);
				return new DataInputStream(socket.getInputStream()).readUTF();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static void serve(ServerSocket server, MessageHandler handler) {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				String answer = handler.handle(new DataInputStream(socket.getInputStream()).readUTF());
				new DataOutputStream(socket.getOutputStream()).writeUTF(answer == null ? "" : answer);
			} catch (IOException e) {
				// closed by releaseLock, or a sender that went away
			}
		}
	}

	private static Path directory(String id) {
		return Path.of(System.getProperty("java.io.tmpdir"), "junique", id);
	}
}
