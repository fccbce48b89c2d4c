/*
 * Runs HelloService.main on a background thread and checks it over TCP on localhost port 1234.
 * Each test connects with retries, expects the welcome line, then expects every sent line echoed
 * back followed by an empty line. The tests cover two open sessions at once, and sessions ended by
 * q, Q or the client closing its output.
 */
package test;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelloServiceTest {

    @BeforeClass
    public static void startServer() {
        Thread t = new Thread(() -> {
            try {
                HelloService.main(new String[0]);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        });
        // Daemon, so the test JVM can still exit if main never returns.
        t.setDaemon(true);
        t.start();
    }

    private static Socket connect() throws Exception {
        // The server may not be listening yet, so this makes up to 51 attempts 100 ms apart (about
        // 5 s) before rethrowing the last error.
        for (int i = 0; ; i++) {
            try {
                Socket s = new Socket("localhost", 1234);
                // A read timeout makes a missing reply fail the test instead of hanging it.
                s.setSoTimeout(5000);
                return s;
            } catch (Exception e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    private static BufferedReader greeted(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        assertEquals("---- Welcome! Type 'q' to EXIT: ----", in.readLine());
        return in;
    }

    private static void echo(Socket s, BufferedReader in, String line) throws Exception {
        new PrintWriter(s.getOutputStream(), true).println(line);
        assertEquals(line, in.readLine());
        assertEquals("", in.readLine());
    }

    @Test
    public void mainServesTwoClientsAtOnce() throws Exception {
        try (Socket a = connect(); Socket b = connect()) {
            BufferedReader inA = greeted(a), inB = greeted(b);
            // Serving b before a proves a's open session does not block b.
            echo(b, inB, "from b");
            echo(a, inA, "from a");
        }
    }

    @Test
    public void sessionEchoesUntilQuitOrClientClose() throws Exception {
        for (String end : new String[] {"q", "Q", null}) {
            try (Socket s = connect()) {
                BufferedReader in = greeted(s);
                echo(s, in, "hello");
                if (end == null) s.shutdownOutput();
                else new PrintWriter(s.getOutputStream(), true).println(end);
                // Null means the server closed the connection.
                assertNull(in.readLine());
            }
        }
    }
}
