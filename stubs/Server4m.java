/*
 * Stand-in for the 4m chat server, which can't be had here: a small working server on loopback that
 * relays between its clients the "<code> <description>" lines that Protocal4m handles.
 *
 * Usage: java -cp target/chat.jar Server4m [port]   (port 6677, ChatProperties' default, if none)
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Server4m {

    private final List<Member> members = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6677;
        new Server4m().serve(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
    }

    public void serve(ServerSocket server) throws IOException {
        while (true) new Thread(new Member(server.accept())).start();
    }

    private synchronized void toGroup(String group, Member except, String line) {
        for (Member m : members)
            if (m != except && m.group.equals(group)) m.out.println(line);
    }

    private synchronized void sendList(Member to, String group) {
        to.out.println("118 " + group);
        for (Member m : members)
            if (m.group.equals(group))
                to.out.println("116 " + group + " " + m.nick + " idle " + m.idle() + " signon " + m.signon
                    + " " + m.user + " " + m.host);
    }

    private synchronized Member find(String nick) {
        for (Member m : members)
            if (m.nick.equals(nick)) return m;
        return null;
    }

    private class Member implements Runnable {
        final Socket socket;
        final PrintWriter out;
        final String host;
        final long signon = System.currentTimeMillis() / 1000;
        long active = signon;
        String user, nick, group;

        Member(Socket socket) throws IOException {
            this.socket = socket;
            out = new PrintWriter(socket.getOutputStream(), true);
            host = socket.getInetAddress().getHostAddress();
        }

        long idle() { return System.currentTimeMillis() / 1000 - active; }

        /** Tells the others in its group that it has left. */
        void leaveGroup() { toGroup(group, this, "120 " + group + " " + nick + " " + user + " " + host); }

        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                out.println("110");
                String line;
                while ((line = in.readLine()) != null && !line.startsWith("QUIT")) {
                    active = System.currentTimeMillis() / 1000;
                    handle(line);
                }
            } catch (IOException e) {
            }
            synchronized (Server4m.this) {
                if (members.remove(this)) leaveGroup();
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        void handle(String line) {
            StringTokenizer st = new StringTokenizer(line);
            if (!st.hasMoreTokens()) return;
            String code = st.nextToken();
            String rest = st.hasMoreTokens() ? st.nextToken("\n").trim() : "";
            if (code.equals("100")) {
                st = new StringTokenizer(rest);
                st.nextToken(); // login
                user = st.nextToken();
                nick = st.nextToken();
                group = st.nextToken();
                synchronized (Server4m.this) {
                    members.add(this);
                    out.println("101");
                    sendList(this, group);
                    toGroup(group, this, "122 " + group + " " + nick);
                }
            } else if (nick == null) {
                return;
            } else if (code.equals("102")) {
                toGroup(group, null, "102 " + nick + " " + rest);
            } else if (code.equals("108")) {
                command(new StringTokenizer(rest));
            }
        }

        void command(StringTokenizer st) {
            if (!st.hasMoreTokens()) return;
            String word = st.nextToken().toUpperCase();
            String argument = st.hasMoreTokens() ? st.nextToken() : "";
            if (word.equals("WHOIS")) {
                Member m = find(argument);
                if (m != null)
                    out.println("138 " + m.nick + " " + m.nick + " " + m.user + " " + m.host + " "
                        + socket.getLocalAddress().getHostAddress() + " - " + m.idle() + " " + m.group + " N");
            } else if (word.equals("WHO")) {
                sendList(this, argument);
            } else if (word.equals("JOIN") && !argument.equals("")) {
                synchronized (Server4m.this) {
                    leaveGroup();
                    group = argument;
                    toGroup(group, this, "122 " + group + " " + nick);
                    out.println("129 " + nick + " " + group);
                }
            } else if (word.equals("NICK") && !argument.equals("")) {
                synchronized (Server4m.this) {
                    out.println("130 " + argument);
                    toGroup(group, this, "133 " + group + " " + nick + " " + argument);
                    nick = argument;
                }
            } else if (word.equals("MSG") && st.hasMoreTokens()) {
                Member to = find(argument);
                if (to != null) to.out.println("103 " + nick + " " + st.nextToken("\n").trim());
            }
        }
    }
}
