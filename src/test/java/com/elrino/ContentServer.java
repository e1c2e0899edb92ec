package com.elrino;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Runs the content server stand-in (stubs/server/server.py) on 127.0.0.1:80 for the tests and the
 * start, or reuses one that already listens there. The app reaches it through stubs/hosts.
 */
public final class ContentServer {

    private static final int PORT = 80;
    /** The pid of the server started here, kept where every sandbox of this JVM sees it. */
    private static final String PID_PROPERTY = "contentServer.pid";

    private ContentServer() {
    }

    /**
     * synchronized, so two callers in this JVM cannot both launch a process.
     */
    public static synchronized void start() {
        // Any listener on the port is reused, even one this JVM did not start. The pid is then not
        // recorded, and stop() throws.
        if (isListening()) {
            return;
        }
        try {
            // appendTo needs the directory to exist.
            new File("target").mkdirs();
            final Process process = new ProcessBuilder("python3", "stubs/server/server.py")
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/content-server.log")))
                    .start();
            // Kept as a system property, not a static field, so every class loader in the JVM sees
            // the same value.
            System.setProperty(PID_PROPERTY, String.valueOf(process.pid()));
            // Ends the child process when the JVM exits, including when no test calls stop().
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the content server: " + e.getMessage(), e);
        }
        // Waits up to 10 seconds for the port to accept connections.
        awaitListening(true);
    }

    /** Stops the server started by start(); a server that this JVM did not start is not stopped. */
    public static synchronized void stop() {
        String pid = System.getProperty(PID_PROPERTY);
        if (pid == null) {
            throw new IllegalStateException("the content server on port " + PORT + " was not started here");
        }
        // If the process is already gone, nothing happens. join() waits for the exit before the
        // port is polled.
        ProcessHandle.of(Long.parseLong(pid)).ifPresent(handle -> {
            handle.destroy();
            handle.onExit().join();
        });
        System.clearProperty(PID_PROPERTY);
        // Returns only once connections are refused, so the next request sees an unreachable
        // server.
        awaitListening(false);
    }

    private static void awaitListening(boolean listening) {
        long deadline = System.currentTimeMillis() + 10000;
        while (isListening() != listening) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("content server " + (listening ? "did not start" : "did not stop"));
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean isListening() {
        try (Socket socket = new Socket()) {
            // Each probe waits at most 200 ms. A refused or timed-out connection counts as not
            // listening.
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
