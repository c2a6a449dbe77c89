/*
 * Connects to a chat server and turns each incoming newline-terminated line, which starts with a
 * numeric code, into updates of the Chat window's text and user list. addGUI must run before the
 * thread starts, because it opens the Connection and builds the reader and writer that run and
 * sendToServer use. run parses each line with parsingMessage into the shared fields code and
 * description, then dispatches to handleServerCmd. Typed input goes through handleUserInput, which
 * prefixes outgoing lines with codes such as 102 for chat text and 108 for commands. The tokenizer
 * and scratch string fields are shared between methods and reassigned on each use.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Protocal4m extends Thread implements Protocal 
{
	/**
	 * InputLine holds the most recent server line read by run, and it is also printed when that
	 * line fails to parse.
	 */
	String InputLine, WhoisSummary;
	Chat C;
	InputStream	InputData;
	OutputStream	OutputData;
	Connection ClientConnection;
	BufferedReader InputMessages;
	PrintWriter OutputWriter;
	/**
	 * parsingMessage resets all of these on every line, but it fills only code and description.
	 */
	protected	String sender,command,receiver,description,parameter;
	protected int code;
	protected	Character temp_char;
	protected	StringTokenizer st;
	protected	String remote_user_name;
	protected String remote_user_host;
	protected StringTokenizer st2;
	protected String temp_string,temp_string2;
	/**
	 * Set by code 115 and cleared by code 129, this flag decides whether 116 and 118 replies fill
	 * the user list or are printed as group text.
	 */
	protected boolean ShowGroupText=false;

	public void addGUI(Chat M)
	{
		C=M;
		try
		  {
			// Connection settings come from the static Chat.P. On IOException the window is told
			// of the close and this thread is stopped.
			ClientConnection = new Connection(C.isItApplet(),Chat.P.Debug,C.isNetscape(),Chat.P.ServerName,Chat.P.ServerPort);
			sendToClient("Connected, please wait....");
			C.setConnected(true);
			InputData	= ClientConnection.getInput();
			OutputData	= ClientConnection.getOutput();
			InputMessages	= new BufferedReader(new InputStreamReader(InputData));
			OutputWriter	= new PrintWriter(OutputData,true);
		  }
		catch (IOException e)
		  {
			C.printMessage(e.toString());
			C.handleConnectionClose();
			closeConnection();
		  }
	}
	public void run()
	  {
		// The loop has no exit of its own and ends only through stop() in closeConnection.
		while (true) 
		  {
			try {
					InputLine = InputMessages.readLine();
					if (InputLine == null)
					  {
						C.handleConnectionClose();
						closeConnection();
					  }
					// A line whose first token is not an integer is echoed back as an error
					// instead of being dispatched.
					if (parsingMessage(InputLine)) 
						{
							handleServerCmd(code, description);
						}
					else {
							sendToClient("***ERROR*** " + InputLine);
						  }
					}
			catch (IOException e)
				  {
					C.printMessage(e.toString());
					C.handleConnectionClose();
					closeConnection();
				  }
			catch (NoSuchElementException e)
					{
						System.out.println("*********");
						System.out.println("Parsing error, ignore message:" + InputLine);
						System.out.println(e.toString());
						System.out.println("*********");
					}
			}
	  }

	public void requestUserInfo(String name)
	{
		// The flag makes the next 138 reply open a dialog instead of printing text.
		C.ShowDialog=true;
		sendToServer("108 WHOIS " + name);
	}

	public void handleServerCmd(int cmd,String desc)
	{
		switch (cmd)
		  {
	case 110:	loginServer();	break;
 case 101:	Chat.P.ValidNickName=Chat.P.NickName;
									Chat.P.ValidChannel=Chat.P.Channel;
									C.UpdateList=true;
									C.createUserList();
									break;
	case 102:
								    st=new StringTokenizer(desc);
								    temp_string=st.nextToken();
								    // A first token wrapped in braces is treated as a URL, and its
								    // braces are stripped, so "{x}" displays "x". This matches
								    // what /showurl sends.
								    if (is_url(temp_string))
										{
										C.displayURL(temp_string.substring(1,temp_string.length()-1));
										break;
										}
								    // nextToken("\n") returns the rest of the line with its
								    // leading space, so "alice hi there" prints "<alice>  hi
								    // there".
								    sendToClient("<" + temp_string + "> " + st.nextToken("\n"));
								    break;
	case 103:
								    st=new StringTokenizer(desc);
								    sendToClient("<*" + st.nextToken() + "*>" + st.nextToken("\n"));
								    break;
	case 120:
								    st=new StringTokenizer(desc);
								    // For 120 and 121 the first token is skipped, and the next
								    // three are name, user and host.
								    st.nextToken();
								    temp_string=st.nextToken();
								    C.removeFromUserList(temp_string);
								    sendToClient(temp_string + " (" + st.nextToken() + "@" + st.nextToken()+")" 
									+ " just sigoff.\n");
								    break;
	case 121:
								    st=new StringTokenizer(desc);
								    st.nextToken();
								    temp_string=st.nextToken();
								    C.addToUserList(temp_string);
								    sendToClient(temp_string + " (" + st.nextToken()+"@"+st.nextToken()+")" + " just sigon.");
								    break;
 case 122:
								    st=new StringTokenizer(desc);
								    st.nextToken();
								    temp_string=st.nextToken();
								    sendToClient(temp_string + " has joined the channel\n");
								    C.addToUserList(temp_string);
								    break;
 case 133:
								    st=new StringTokenizer(desc);
								    st.nextToken();
								    temp_string=st.nextToken();
								    temp_string2=st.nextToken();
								    // The old name is removed before the new one is added, so the
								    // list keeps a single entry for the renamed user.
								    C.removeFromUserList(temp_string);
								    C.addToUserList(temp_string2);
								    sendToClient(temp_string + " is now known as " + temp_string2);
								    break;
	case 129:
								    st=new StringTokenizer(desc);
								    st.nextToken();
								    temp_string=st.nextToken();
								    sendToClient("*** You are now in group: "+temp_string+"\n");
								    Chat.P.Channel=temp_string;
								    Chat.P.ValidChannel=temp_string;
								    ShowGroupText=false;
								    // Because ShowGroupText was just cleared, the 116 replies to
								    // this WHO fill the user list and the closing 118 rebuilds it.
								    sendToServer("108 WHO "+Chat.P.ValidChannel);
								    break;
	case 130: 	st=new StringTokenizer(desc);
								    Chat.P.NickName=st.nextToken();
								    Chat.P.ValidNickName=Chat.P.NickName;
								    break;
 case 116:
								    if (!ShowGroupText)
								      {
									st=new StringTokenizer(desc);
									st.nextToken();
									C.addToUserList(st.nextToken());
								      }
								      else	sendToClient(parsingGroup(desc));
								    break;
	case 118:
								    if (!ShowGroupText) C.createUserList();
								    else	{
										// The character X and the two characters after it are cut
										// out, so "abcXyzdef" prints "*** Group: abcdef".
										int i=desc.indexOf("X");
										sendToClient("*** Group: " + desc.substring(0,i) + desc.substring(i+3));
									}
								    break;
	case 136:
								    st=new StringTokenizer(desc);
								    st.nextToken();
								    temp_string=st.nextToken();
								    sendToClient(temp_string + " set the topic to :" + st.nextToken("\n"));
								    break;
	case 138:
								    if (C.ShowDialog)
								      {
										showDialog(desc);
										C.ShowDialog=false;
								      }
								    else
								      {
										st=new StringTokenizer(desc);
										st.nextToken();
										sendToClient(st.nextToken() + " is " + st.nextToken() + "@" + st.nextToken());
										sendToClient("connected from server: " + st.nextToken() );
								      }
								    break;
	case 115:	ShowGroupText=true;
								    break;
	// This reads the description field, which is the same text run passes as desc.
	case 142:	st=new StringTokenizer(description);
								    st.nextToken();
								    st.nextToken();
								    break;
		case 1:		break;
		default: 				sendToClient("> " + desc);
		
		  }
   
	}

	public void handleUserCmd(String sender_info,String user_cmd,String user_par,String cmd_par,String desc_par)
	{
		String temp_sender=sender_info.substring(0,sender_info.indexOf("!"));
	}

	// Message format: "<numeric code> <description...>"
	public boolean parsingMessage(String InputString)
	  {
      sender="";code=0;command="";receiver="";description="";parameter="";
      remote_user_name="";remote_user_host="";
  			// The appended newline keeps charAt(0) valid for an empty line and ends the last
  			// description. An empty line yields code 0, which handleServerCmd prints as "> ".
  			InputString+="\n";
			temp_char=new Character(InputString.charAt(0));
			try {
					st=new StringTokenizer(InputString);
					if (st.hasMoreTokens()) 
							code=new Integer(st.nextToken()).intValue();
					if (st.hasMoreTokens()) 
							description=st.nextToken("\n");
					return (true);
				  }
			catch (Exception e)
				{return false;}
   }



	public void responseToError (String cause)
	{
		sendToClient(cause);
	}

	public void responseToPing (String target)
	{
		sendToServer("PONG " + target);
	}


	public void showDialog (String desc)
	{
		// Realname is never filled and stays empty in the dialog.
		String Channel="",Realname="",Hostname="",IdleTime="",Username="",Nickname="",Server="";
		String Operator="NO";
		StringTokenizer stok=new StringTokenizer(desc);
		// Every line of desc is parsed, so the values from the last line win. Once Operator
		// becomes "Yes" it stays "Yes" for the remaining lines.
		while (stok.hasMoreTokens())
		  {
			String  dialog_string=stok.nextToken("\n");
			StringTokenizer stok2=new StringTokenizer(dialog_string);
			stok2.nextToken();
			Nickname=stok2.nextToken();
			Username=stok2.nextToken();
			Hostname=stok2.nextToken();
			Server=stok2.nextToken();
			stok2.nextToken();
			IdleTime=stok2.nextToken();
			Channel=stok2.nextToken();
			if (stok2.nextToken().equals("M")) Operator="Yes";
		  }
		new UserInfoDialog(Nickname,Hostname,Username,Realname,Server,IdleTime,Channel,Operator).show();
	}


	/**
	 * The result is built from alternating skipped and kept tokens: nickname, idle time, sign-on
	 * seconds, then user and host.
	 */
	public String parsingGroup(String desc)
	{	String temp="Nickname: ";
		String token;
	   	st=new StringTokenizer(desc);
	   	st.nextToken();
	   	token=st.nextToken();
		temp+=token+"\t";
	   	st.nextToken();
	   	token=st.nextToken();
		temp+="Idle: "+token+"\t";
	   	st.nextToken();
	   	token=st.nextToken();
		// The server sends seconds, and multiplying by 1000L gives milliseconds as a long, so a
		// token of 60 becomes 60000 ms.
		Date D=new Date((new Integer(token).intValue())*1000L);
		temp+=" Sig-on: "+D.toString()+"\t";
	   	token=st.nextToken();
		temp+=token+"@";
	   	token=st.nextToken();
		temp+=token;
		return temp;
	}
	public boolean is_url(String str)
	{
		if (str.startsWith("{") && str.endsWith("}"))	return true;
		else  return false;
	}
	public void loginServer()
	{
		// The login sends the nickname as both user name and nickname, followed by the channel and
		// a client tag, under code 100.
		Chat.P.UserName=Chat.P.NickName;
		sendToServer(100+" login "+Chat.P.UserName+" "+Chat.P.NickName+" "+Chat.P.Channel+" Java_4m_2.0");
	}
	public void logoutServer()
	{
		sendToServer("QUIT See_you!");
	}
	
	public void handleUserInput(String input_line)
	{
		try {
				// The specific commands are checked before the generic "/" case; otherwise they
				// would be forwarded as 108 commands. A bare "/debug" has no text after it, so
				// substring throws, and the catch below prints "Insufficient arguments".
				if (input_line.startsWith("/debug"))
					  {
						sendToServer(input_line.substring("/debug".length()+1));
						return;
					  }
				if (input_line.startsWith("/clear")) 
				  {
					C.cleanScreen();
					return;
				  }
				if (input_line.startsWith("/showurl"))
				  {
						// The URL is sent to the others in braces and also shown locally at once.
						sendToServer("102 {"+input_line.substring("/showurl".length()+ 1)+"}");
						C.displayURL(input_line.substring("/showurl".length()+ 1));
					return;
				  }
				if (input_line.startsWith("/"))
					  {
						// For example, "/nick bob" is sent as "108 nick bob".
						sendToServer("108 "+input_line.substring(1));
						return;
				  }
 				sendToServer("102 " + input_line);
			  }
			catch (StringIndexOutOfBoundsException e)
					{
					C.printMessage("*** Insufficient arguments");
				}
	}
	public void sendToServer(String msg)
	  {

			// The writer was created with autoflush, so each println is flushed to the server
			// right away.
			OutputWriter.println(msg);
	  }
	public void sendToClient(String msg)
	  {
			C.printMessage(msg);
	  }
	public void closeConnection()
	  {
			if (ClientConnection != null) ClientConnection.close();
			// stop() halts this thread, so when run calls this method the read loop ends.
			stop();
	  }

	public void changeGroup(String New_Group)
	{
		// With no valid channel yet, the client only joins. Otherwise it first parts the old
		// channel, with a "#" prefix, then joins the new one.
		if (Chat.P.ValidChannel.equals("")) 
			sendToServer("JOIN "+New_Group);
		else
		  {
			sendToServer("PART #"+Chat.P.ValidChannel);
			sendToServer("JOIN "+New_Group);
		  }
		
	}
	public void changeNickName(String New_Nick)
	{}
	public void handleConnectionClose()
	{
		// The thread is stopped before the connection is closed.
		stop();
		ClientConnection.close();
	}

}
