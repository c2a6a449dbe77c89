import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/** One end of a line-based connection for the tests: a scripted server or a second client. */
class Peer {
    final Socket socket;
    final BufferedReader in;
    final PrintWriter out;

    Peer(Socket socket) throws IOException {
        this.socket = socket;
        // A read waits at most 10 s, so a silent client fails the test instead of hanging it.
        socket.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out = new PrintWriter(socket.getOutputStream(), true);
    }

    static Peer accept(ServerSocket server) throws IOException {
        // Same bound for waiting on the connection.
        server.setSoTimeout(10000);
        return new Peer(server.accept());
    }

    /** Reads lines up to the first one that starts with the prefix, and returns it. */
    String expect(String prefix) throws IOException {
        // Lines before the first match are read and dropped.
        for (String line; ; )
            if ((line = in.readLine()) == null) throw new EOFException("closed before " + prefix);
            else if (line.startsWith(prefix)) return line;
    }

    void send(String... lines) {
        // IRC lines end in CR LF; the flush is explicit because autoflush acts only on println.
        for (String line : lines) out.print(line + "\r\n");
        out.flush();
    }
}
