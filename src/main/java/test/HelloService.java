/*
 * Runs a TCP echo server on port 1234: main hands each accepted socket to its own thread, which
 * greets the client and echoes every line plus a blank line until "q" or disconnect.
 */
package test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class HelloService implements Runnable {
    private Socket m_sock;

    public HelloService(Socket mSock) {
        this.m_sock = mSock;
    }

    @Override
    public void run() {

        // Try-with-resources closes the socket on every exit, including the break and exceptions.
        try (Socket sock = m_sock) {

            BufferedReader in = new BufferedReader(new InputStreamReader(m_sock.getInputStream()));
            PrintWriter out = new PrintWriter(m_sock.getOutputStream());

            out.println("---- Welcome! Type 'q' to EXIT: ----");

            // Without the flush, the buffered greeting would not reach the client.
            out.flush();

            String line = null;
            while ((line = in.readLine()) != null) {

                // "Q" also ends the session.
                if (line.equalsIgnoreCase("q")) {
                    break;
                }

                out.println(line);
                out.println();
                out.flush();

            }

        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public static void main(String[] args) throws Exception {

        ServerSocket ss = new ServerSocket(1234);

        while (true) {
            Socket s = ss.accept();
            new Thread(new HelloService(s)).start();
        }

    }

}
