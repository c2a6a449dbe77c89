/*
 * Opens a TCP socket to a chat server and holds it, with its input and output streams, which
 * callers reach through getInput and getOutput. When running as an applet in Netscape without
 * debug mode, the constructor first asks the Netscape privilege manager for the right to connect
 * to other hosts. A refusal is only printed, and the connection is still attempted. If connecting
 * fails, erroExit closes whatever was opened and the constructor throws an IOException, so no
 * Connection object exists with unset streams. close releases the output stream, input stream and
 * socket, in that order.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import netscape.security.PrivilegeManager;

public class Connection
{
                private Socket CSocket;
                private InputStream InputData;
                private OutputStream OutputData;
                
                //-- Connect to the specified servername and port number --------------
                
                Connection(boolean IsApplet,boolean Debug,boolean IsNetscape,String ServerName, int ServerPort) throws IOException
                {
                
                        //-- Request permission to connect to other machines -----------
                
                        if (IsApplet && !Debug && IsNetscape)
                        {
                                try
                                {
                                        // Requests the Netscape UniversalConnect privilege; any
                                        // exception, including a denied request, is printed and
                                        // then ignored.
                                        PrivilegeManager.enablePrivilege("UniversalConnect");
                                }
                                catch ( Exception Erro)
                                {
                                        System.out.println("No previlege to open connection");
                                }
                        }
        
                        //-- Connect to the specified servername and port number --------------
        
                        try
                        {
                                // If the Socket constructor throws, CSocket and both streams stay
                                // null. If a stream call throws, the socket is already set and
                                // erroExit closes it.
                                this.CSocket    = new Socket(ServerName ,ServerPort);
                                this.InputData  = CSocket.getInputStream();
                                this.OutputData = CSocket.getOutputStream();
                        }
                        catch (IOException e)
                        {
                                erroExit("Failed to connect "+ ServerName +" " + ServerPort);
                                // The new exception carries only the original exception's text,
                                // prefixed to the message.
                                throw new IOException(e.toString());    
                        }
                }
        
                //-- Before exit -- close connection and stream ------------------------
        
                protected void erroExit(String erroString)
                {
                        // Does the same closing as close, but prints the given message first.
                        System.out.println(erroString);
                        try
                        {
                                // Each resource is closed only if it was assigned. If one close
                                // throws, the remaining closes in this block are skipped and only
                                // a message is printed.
                                if (this.OutputData != null) OutputData.close();
                                if (this.InputData != null) InputData.close();
                                if (this.CSocket != null) CSocket.close();
                        }
                        catch (IOException e)
                        {
                                System.out.println("Failed to close Socket or Stream");
                        }
                }   
        
                //-- Close connection and stream ---------------------------------------
        
                protected void close()
                {
                        
                        try
                        {
                                if (this.OutputData != null) OutputData.close();
                                if (this.InputData != null) InputData.close();
                                if (this.CSocket != null) CSocket.close();
                        }
                        catch (IOException e)
                        {
                                System.out.println("Failed to close Socket or Stream");
                        }
                
                }
        
                /**
                 * After close, this still returns the same stream object, now closed.
                 */
                protected InputStream getInput()
                {
                        return InputData;
                }
        
                protected OutputStream getOutput()
                {
                        return OutputData;
                }
}
