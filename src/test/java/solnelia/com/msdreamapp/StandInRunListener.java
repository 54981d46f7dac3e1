package solnelia.com.msdreamapp;

import java.io.File;
import java.net.Socket;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/** Starts the member API stand-in (stubs/server) once per test run and stops it at the end. */
public class StandInRunListener extends RunListener {

    private static Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    @Override
    public void testStarted(Description description) throws Exception {
        start();
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) server.destroy();
    }

    private static synchronized void start() throws Exception {
        if (server != null) return;
        // Integer.getInteger gives null when the property is unset, and unboxing that into an int
        // throws, so standin.port must be supplied.
        int port = Integer.getInteger("standin.port");
        new File("target").mkdirs();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/MembersApi.java",
                String.valueOf(port), System.getProperty("standin.keystore"), "changeit")
                .redirectErrorStream(true).redirectOutput(TestSupport.STANDIN_LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 600 times with 100 ms pauses, about one minute. The first successful TCP
        // connect returns. A process that has already exited fails at once and points to its log.
        for (int i = 0; i < 600; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (!server.isAlive()) throw new IllegalStateException("stand-in did not start, see " + TestSupport.STANDIN_LOG);
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stand-in did not answer on port " + port);
    }
}
