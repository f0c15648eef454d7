package rfc868;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Replacement for the RFC 868 TIME server time.nist.gov, which can't be reached here: to each
 * TCP connection it answers this machine's clock as 32-bit seconds since 1900, then closes it.
 */
public class TimeServer implements Closeable {

	/** Seconds from 1900-01-01 to the Unix epoch. */
	private static final long SECONDS_1900_TO_1970 = 2208988800L;

	private final ServerSocket serverSocket;

	public TimeServer(int port) throws IOException {
		serverSocket = new ServerSocket(port);
		Thread thread = new Thread(this::serve, "rfc868");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				long seconds = System.currentTimeMillis() / 1000 + SECONDS_1900_TO_1970;
				new DataOutputStream(socket.getOutputStream()).writeInt((int) seconds);
			} catch (IOException e) {
				// closed, or the client left: wait for the next one
			}
		}
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}
}
