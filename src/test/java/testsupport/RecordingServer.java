/*
 * Binds a loopback socket, points the JVM's HTTP proxy at it and runs a daemon accept loop; each
 * connection gets its own thread, which reads the request line, skips headers and writes the
 * answer in two halves with an optional pause between them. The public fields are volatile or
 * copy-on-write because tests set them on the JUnit thread while answer threads read them.
 */
package testsupport;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * A small HTTP server for the tests that records each request line and answers every request
 * with the status, Date header and body set here. It becomes the JVM's HTTP proxy, so the app's
 * hosts reach it.
 */
public class RecordingServer implements Closeable {

	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public volatile int status = 200;
	public volatile String date = "Thu, 01 Jan 2026 00:30:00 GMT";
	public volatile byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
	/** When set, an answer stops after its first half until this is counted down. */
	public volatile CountDownLatch hold;

	private final ServerSocket socket;

	public RecordingServer() throws IOException {
		// Port 0 takes any free port; backlog 50, loopback only.
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		Thread thread = new Thread(this::serve);
		// Daemon, so an unclosed server does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		// After close, accept throws, the catch swallows it and this check ends the loop.
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				// One thread per connection, so a held answer does not block other requests.
				new Thread(() -> answer(client)).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void answer(Socket client) {
		try (Socket open = client) {
			BufferedReader in = new BufferedReader(
					new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
			String line = in.readLine();
			for (String header = line; header != null && !header.isEmpty(); header = in.readLine()) {
			}
			// Snapshot, so a body changed mid-answer cannot split the sent length from the bytes
			// sent.
			byte[] answer = body;
			OutputStream out = client.getOutputStream();
			out.write(("HTTP/1.1 " + status + " Status\r\nDate: " + date + "\r\nContent-Length: "
					+ answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			// Recorded only after the headers have gone out.
			requests.add(line);
			// An 8,000,000-byte body sends 4,000,000 here; a 5-byte body sends 2 here, then 3
			// below.
			out.write(answer, 0, answer.length / 2);
			out.flush();
			if (hold != null) {
				hold.await();
			}
			out.write(answer, answer.length / 2, answer.length - answer.length / 2);
		} catch (IOException | InterruptedException e) {
			// a client that went away
		}
	}

	/** Waits up to ten seconds for a request line holding part, and returns it. */
	public String await(String part) throws InterruptedException {
		waitFor(() -> requests.stream().anyMatch(r -> r.contains(part)));
		// Returns the earliest matching line.
		return requests.stream().filter(r -> r.contains(part)).findFirst().get();
	}

	/** Runs the main looper's tasks until done holds, for up to ten seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Pumping first lets main-thread work posted by background threads run before each
			// check.
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			// Past ten seconds the test fails with a timed out AssertionError.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
