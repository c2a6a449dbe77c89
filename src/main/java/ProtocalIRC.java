/*
 * Runs an IRC client session on its own thread: addGUI opens the server connection and wraps its
 * streams, then run() logs in and loops, reading one server line at a time. Lines starting with
 * ":" are split by parsingMessage into origin, command, target, extra words and trailing text.
 * They are then routed to handleUserCmd when the origin holds both "!" and "@", and to
 * handleServerCmd otherwise, while PING and ERROR lines get their own replies. Text typed in the
 * chat window goes through handleUserInput, which turns slash commands and plain text into server
 * commands. State is shared through the static Chat.P settings and the ShowDialog and UpdateList
 * flags on the Chat object, and addGUI must run before the thread starts because run() uses the
 * streams it sets.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class ProtocalIRC extends Thread implements Protocal {
    /**
     * Raw line currently being handled; handleServerCmd appends this whole line to WhoisSummary,
     * so it must still hold the current line while parsingMessage dispatches.
     */
    String InputLine ;
    /**
     * Collects raw WHOIS reply lines while C.ShowDialog is set; reply 318 hands it to showDialog
     * and resets it.
     */
    String WhoisSummary ;
    Chat C ;
    InputStream InputData ;     //Socket InputStream
    OutputStream OutputData ;    //Socket OutputStream
    Connection ClientConnection ; //Socket
    DataInputStream InputMessages ; //DataInputStream of above InputStream
    PrintStream OutputWriter ; //PrintStream of above OutputStream
    /**
     * Set by parsingMessage for each prefixed line: Mtype is the header between the leading ':'
     * and the next ':', and Mdetail is the text after that second ':'.
     */
    String Mtype ;
    String Mdetail ;
    StringTokenizer MToken ;
    String Org ;
    String CmdCode ;
    String Target ;
    String ExtraInfo ;

    /**
     * Stores the window and opens the socket with the settings in Chat.P; on an IOException the
     * error is printed and both the window and this thread are told the connection is closed.
     */
    public void addGUI(Chat C) {
        this.C = C;
	//connect to the server
        try {
            ClientConnection = new Connection(C.isItApplet(), Chat.P.Debug, C.isNetscape(), Chat.P.ServerName, Chat.P.ServerPort);
	    sendToClient("Connected, please wait....");
            C.setConnected(true) ; //Successfully connected
            InputData = ClientConnection.getInput();  
            OutputData = ClientConnection.getOutput();
            InputMessages = new DataInputStream(InputData) ; // res <- server
            OutputWriter = new PrintStream(OutputData) ; // msg -> server 
        } catch (IOException e) {
            C.printMessage(e.toString()) ;
	    C.handleConnectionClose() ;
	    closeConnection() ;
        }
    }
	
    /**
     * Sends NICK and USER before reading anything, then handles one server line per loop pass
     * until the thread is stopped.
     */
    public void run() {
        loginServer() ;
	//Blocked here for incoming input
        while (true) {
            try {
                InputLine = InputMessages.readLine();
		// A null line means the server closed the stream.
		if ( InputLine == null ) {
		    C.handleConnectionClose() ;
		    closeConnection() ;
		}
                // Lines without a ':' prefix fall through here; e.g. "PING :abc" gives
                // substring(5) ":abc", so the reply is "PONG :abc", and "ERROR :" is stripped by
                // substring(7).
                if (!parsingMessage(InputLine)){
                    if (InputLine.startsWith("PING :"))
                        responseToPing(InputLine.substring(5));
                    else if (InputLine.startsWith("ERROR :"))
                        responseToError(InputLine.substring(7));
                    else 
                        sendToClient(InputLine);
                }
            } catch (IOException e) {
  	        C.printMessage(e.toString()) ;
		C.handleConnectionClose() ;
		closeConnection() ;
            }
	    catch (NoSuchElementException e){
	      System.out.println("********") ;
	      System.out.println("Parsing error, ignore message:"+InputLine) ;
	      System.out.println(e.toString()) ;
	      System.out.println("********") ;
	    }//try
        } // while
    }

    /**
     * Setting ShowDialog makes the WHOIS replies that follow be buffered in WhoisSummary instead
     * of printed, until reply 318 opens the dialog.
     */
    public void requestUserInfo (String inputData){
      C.ShowDialog = true ;
      sendToServer("WHOIS "+inputData) ;
    }
    
    /**
     * CmdCode is parsed as an integer, and any non-numeric command becomes -1 and reaches the
     * default branch.
     */
    public void handleServerCmd(String Org,String CmdCode, String Target, String ExtraInfo,
				String Mdetail){
      StringTokenizer MToken ;
      String nickname ;
      int code ;

      try {
	code = new Integer(CmdCode).intValue() ;
      }
      catch (NumberFormatException e){
	code = -1 ;
      }

      switch (code){
      
      // The octal literals 001 and 002 equal 1 and 2, so they still match the replies "001" and
      // "002".
      case 001 : //welcome message
        sendToClient(">"+ExtraInfo+" :"+Mdetail) ;
        break ;
      // Reply 002 confirms the requested nick as valid and then joins the configured channel.
      case 002 : //Your host is ...
	Chat.P.ValidNickName = Chat.P.NickName ;
	changeGroup("#"+Chat.P.Channel) ;
        break;
      case 352: // who response
        sendToClient("["+ExtraInfo+" :"+Mdetail+"]") ;
        break ;
      case 433:
	sendToClient("*** NickName Already in use: "+Chat.P.NickName) ;
	sendToClient("*** Type /nick newname to enter") ;
	break ;
      case 252:                 // ops online
        sendToClient(ExtraInfo+" "+Mdetail) ;
        break ;
      case 254:                 // channels are formed
        sendToClient(ExtraInfo+" "+Mdetail) ;
        break ;
      case 332: //topic response
        sendToClient("*** Topic of "+ExtraInfo+" "+Mdetail) ;
        break;
      // Reply 333 is dropped without output.
      case 333: //who set topic and when
        break ;
      // Ends a WHOIS: if a dialog was requested the buffered lines are shown and the buffer and
      // flag are reset, otherwise the end text is printed.
      case 318: //End of WHOIS list
        if (C.ShowDialog){
	  showDialog (WhoisSummary);
	  WhoisSummary = "" ;
	  C.ShowDialog = false ;
	}
	else
	  sendToClient("*** "+Mdetail) ;
        break ;
      // Replies 317, 312, 311, 313 and 319 are all buffered as raw lines while a dialog is pending
      // and printed otherwise.
      case 317: //idle time
        if (C.ShowDialog)
	  WhoisSummary +=InputLine+"\n" ;
	else 
	   sendToClient("*** [Idle time of "+ExtraInfo+" :"+Mdetail+"]") ;
	 break;
      case 312: //Whois server response
        if (C.ShowDialog)
	  WhoisSummary +=InputLine+"\n" ;
	else
	  sendToClient("*** [Server of "+ExtraInfo+" :"+Mdetail+"]") ;
        break ;
      case 311: //user details
        if (C.ShowDialog)
	  WhoisSummary +=InputLine+"\n" ;
	else
	  sendToClient("*** [User of "+ExtraInfo+" :"+Mdetail+"]") ;
        break ;
      case 313: //user is an operator
        if (C.ShowDialog)
	  WhoisSummary +=InputLine+"\n" ;
	else
	  sendToClient(">"+ExtraInfo+" :"+Mdetail) ;
        break ;
      case 319: //channels of the user
        if (C.ShowDialog)
	  WhoisSummary += InputLine+"\n" ;
	else
	  sendToClient("*** [Channel of "+ExtraInfo+":"+Mdetail+"]") ;
        break ;
      // Mdetail holds the space-separated nicks; they are added only while UpdateList is on, which
      // a self JOIN sets and reply 366 clears.
      case 353:
        sendToClient("*** User on #"+Chat.P.ValidChannel+": "+Mdetail) ; // = <channel> :nicks list
	
	if (C.UpdateList){ //add to users-list
	  MToken = new StringTokenizer (Mdetail) ;
	  while (MToken.hasMoreTokens()){
	    nickname = MToken.nextToken() ;
	    C.addToUserList(nickname) ;
	  }
	}
        break ;
      case 366:
	C.UpdateList = false  ; //Quit adding users
	break ;
      default:
        sendToClient(">"+ExtraInfo+" :"+Mdetail) ;
	break ;
      }
   }
    
   /**
    * The origin has the form nick!user@host, and the nick is everything before the '!'.
    */
   public void handleUserCmd(String Org, String CmdCode, String Target, String ExtraInfo,
			     String Mdetail) {
        String nickname = Org.substring(0, Org.indexOf("!"));
        if (CmdCode.equals("QUIT")){
            sendToClient("*** "+nickname+" Signoff ("+Mdetail+")");
            C.removeFromUserList(nickname) ;
        } else if (CmdCode.equals("NICK")) { 
	  // Only our own nick change updates the stored nick names, but every change swaps the old
	  // nick for the new one in the user list.
	  if (nickname.equals(Chat.P.ValidNickName)) { // self changed nick
	    Chat.P.ValidNickName =  Mdetail ;
	    Chat.P.NickName = Chat.P.ValidNickName ;
	  }
	  sendToClient ("*** "+nickname+" is now Known as "+Mdetail) ;
	  C.removeFromUserList(nickname) ;
	  C.addToUserList(Mdetail) ;
	  //add + remove from userlist
        } else if (CmdCode.equals("PART")) { // Some word has left the group
	  // Leaving the channel ourselves clears the channel and the whole list without printing.
	  if (nickname.equals(Chat.P.ValidNickName)){ // self left the channel
	    Chat.P.ValidChannel = "" ; 
	    C.removeAllUserList() ;
	  }
	  else{
            sendToClient("*** "+nickname+" has left the channel "+Target);
	    // removeFromUserList
            C.removeFromUserList(nickname) ;
	  }
        } else if (CmdCode.equals("JOIN")) { // Some word has joined the group
	  // A JOIN with no trailing text carries the channel in Target.
	  if (Mdetail.equals("")) Mdetail = Target ; // channel as a parameter, not after ":"
	  if (nickname.equals(Chat.P.ValidNickName)){ //self join
	    sendToClient("*** "+nickname+" ("+Org.substring(Org.indexOf("!")+1)+") has joined the channel "+Mdetail) ;
	    // substring(1) drops the '#', e.g. "#java" is stored as "java"; ValidChannel is kept
	    // without the '#' everywhere.
	    Chat.P.ValidChannel = Mdetail.substring(1) ;
	    Chat.P.Channel = Chat.P.ValidChannel ; // change the requested Channel
	    // UpdateList is set here so the 353 name replies that follow fill the new list.
	    C.UpdateList = true ;  //Start adding users to list
	    C.createUserList() ; //create this channel (eg create a new chatarea)
	  }
	  else{
            sendToClient("*** "+nickname+" ("+Org.substring(Org.indexOf("!")+1)+") has joined the channel "+Mdetail) ;
	    //addToUserList
            C.addToUserList(nickname) ;
	  }
        } else if (CmdCode.equals("PRIVMSG")) { 
  	   // Text wrapped in braces, as /showurl sends it, is also passed to displayURL without the
  	   // braces, e.g. "{page}" gives "page".
  	   if(Target.equalsIgnoreCase("#"+Chat.P.ValidChannel)){ //group msg
	       if (Mdetail.startsWith("{")&&Mdetail.endsWith("}"))
                 C.displayURL(Mdetail.substring(1,Mdetail.lastIndexOf("}"))) ;
                sendToClient("<"+nickname+">"+" "+Mdetail);
           }
	   else
	     if (Target.startsWith("#")) // private msg to anyone msg on channel
               sendToClient("<"+nickname+"/"+Target+" >"+Mdetail);
	     else
               sendToClient("<*"+nickname+"*> "+Mdetail);
        } else {  // all others
          // Any other command, such as MODE or KICK, is printed with the nick between "<#" and
          // "#>".
          sendToClient("<#"+nickname+"#>"+Mdetail);
        }
   }  
      
   /**
    * Returns false for lines not starting with ':' so run() handles them; e.g. ":nick!u@h PRIVMSG
    * #java :hi there" gives Org "nick!u@h", CmdCode "PRIVMSG", Target "#java", ExtraInfo "" and
    * Mdetail "hi there".
    */
   public boolean parsingMessage(String InputLine) {
        if ( InputLine.startsWith(":") ) {
            // Searching from index 1 skips the leading ':', so the next ':' found starts the
            // trailing text.
            int CutPosition = InputLine.indexOf(":", 1);
            if (CutPosition != -1) {
                Mtype = InputLine.substring(1, CutPosition);
            } else {
                Mtype = InputLine.substring(1);
            }
            MToken = new StringTokenizer(Mtype);
            Org = MToken.nextToken();
            CmdCode = MToken.nextToken() ;
            if ( MToken.hasMoreTokens() ) {
                Target = MToken.nextToken();
            } else {
                Target = "";
            }
            ExtraInfo = "";
            // Each remaining header word is kept with a leading space, e.g. words "a" and "b" give
            // " a b".
            while (MToken.hasMoreTokens()){
                ExtraInfo += " " + MToken.nextToken();
	    }
            if (CutPosition != -1) {
                Mdetail =  InputLine.substring(CutPosition + 1);
            } else {
                Mdetail = "";
            }
            if (Org.indexOf("!")>=0 && Org.indexOf("@")>=0)
                handleUserCmd(Org, CmdCode, Target, ExtraInfo, Mdetail) ;
            else
                handleServerCmd(Org, CmdCode, Target, ExtraInfo, Mdetail) ;
            return true ;
        } else {
          return false ;
        }

    }

    public void responseToError(String error){
      sendToClient(error) ;
    }

    public void responseToPing(String ping) {
        sendToServer("PONG "+ping);
    }

    /**
     * The user name is set to the nick, and NICK followed by USER is the registration IRC expects.
     */
    public void loginServer() {
        Chat.P.UserName = Chat.P.NickName ;
        sendToServer("NICK "+Chat.P.NickName) ;
	sendToServer("USER "+Chat.P.UserName+" "+Chat.P.HostName+" "+
                     Chat.P.ServerName+" :"+Chat.P.RealName) ;
    }

    public void logoutServer() {
        sendToServer("QUIT See_you!");
    }
    
    /**
     * Each slash command reads its argument from one character past the command name, so "/nick"
     * alone throws StringIndexOutOfBoundsException, caught below as insufficient arguments.
     */
    public void handleUserInput(String input) {
        try {
	  if (input.startsWith("/debug")){
	    sendToServer(input.substring("/debug".length()+1)) ;
	  }
	  else if (input.startsWith("/nick")) { 
            changeNickName(input.substring("/nick".length()+1));
	  }
          else if (input.startsWith("/join")) { 
            changeGroup(input.substring("/join".length()+1));	    
          }
          else if (input.startsWith("/msg")) {
            try {
	      StringTokenizer MToken ;
	      String token ;
              MToken = new StringTokenizer(input.substring(
                          "/msg".length()+1)) ;
              token = MToken.nextToken() ;
              // start skips "/msg ", the target and one space, e.g. "/msg bob hi" gives token
              // "bob", start 9 and text "hi".
              int start = ("/msg "+token).length()+1 ; //space 
              sendToClient("<"+Chat.P.NickName+" - "+token+"> "
                                   +input.substring(start));

              sendToServer("PRIVMSG "+token+" :"+
                                   input.substring(start));
            }
            catch (Exception e){
              sendToClient("*** MSG format failed.") ;
            }
	  }
	  else if (input.startsWith("/clear")) { //Clear the input screen
	    C.cleanScreen() ; //Tell client should clear screen
	  }
	  else if (input.startsWith("/showurl")) {
	    // The argument is shown locally, sent to the channel wrapped in braces so receivers'
	    // handleUserCmd opens it, and opened here too.
	    sendToClient("<"+Chat.P.ValidNickName+"> {"+
		    input.substring("/showurl".length()+1)+"}");
	    sendToServer("PRIVMSG #"+Chat.P.ValidChannel+" :"+
		    "{"+input.substring("/showurl".length()+1)+"}");
	    C.displayURL(input.substring("/showurl".length()+1));
	  }
	  else if (input.startsWith("/")) {  
            sendToServer(input.substring(1));
	  }
          else{
	    // Plain text needs a joined channel; without one it is only logged to the console.
	    if (Chat.P.ValidChannel.equals("")){
	      System.out.println("No channel defined") ;
	    }
	    else{
                sendToClient("<"+Chat.P.ValidNickName+"> "+input);
                sendToServer("PRIVMSG #"+Chat.P.ValidChannel+" :"+input);
            }
	  }
        } 
	catch (StringIndexOutOfBoundsException e){
	  C.printMessage("*** Insufficient arguments ....") ;
	}
    }
    public void sendToServer(String newmessage){
      OutputWriter.println(newmessage) ;
    }

    public void sendToClient(String newmessage){
      C.printMessage(newmessage) ;
    }		

    /**
     * stop() ends this thread, so a call from run() ends the read loop.
     */
    public void closeConnection() {
        if (ClientConnection != null) ClientConnection.close() ;
	stop() ;
    }
    /**
     * With a channel already joined, it is left with PART before the new JOIN is sent.
     */
    public void changeGroup(String group) {
      if (Chat.P.ValidChannel.equals("")){ //JOIN
        sendToServer("JOIN "+group) ;
      }
      else
      {
	sendToServer("PART #"+Chat.P.ValidChannel) ;
	sendToServer("JOIN "+group) ;
      }
    }

    /**
     * Spaces become underscores because IRC nicks cannot contain them; ValidNickName changes only
     * once the server echoes the NICK.
     */
    public void changeNickName(String nickname) {
        Chat.P.NickName = nickname.replace(' ','_') ;//change whitespace to
                                                // underscore
	sendToServer("nick "+Chat.P.NickName) ;
    }
    
    public void handleConnectionClose(){ 
        stop() ;
	ClientConnection.close() ;
    }
	
    /**
     * Splits the buffered summary into reply lines and reads each reply's code from its second
     * word; any parse failure returns without showing a dialog.
     */
    public void showDialog(String whoisSummary){
        boolean operator = false ;
        String nick = "" ;
        String user = "" ;
        String host = "" ;
        String real_name = "" ;
        String server = "" ;
        String idle = "" ;
        String channel = "" ;
	
       
        String temp ;
        int code ;
	StringTokenizer st = new StringTokenizer(whoisSummary) ;
        operator =false ;

        try{
	  while (st.hasMoreTokens()){
            // Passing "\n" switches the delimiter so that each call returns one whole reply line.
            temp = st.nextToken("\n") ;
            StringTokenizer st2 = new StringTokenizer(temp) ;
            st2.nextToken() ; //remove server prefix
            code = new Integer(st2.nextToken()).intValue() ;
            switch (code){
	      // For "srv 311 me nick user host * :Real Name", the nick, user and host follow our own
	      // nick; switching the delimiter to ':' skips " * ", and the next token is the real name.
	      case 311:{
	        st2.nextToken() ; // personal name
                nick = st2.nextToken() ; //user nick
                user = st2.nextToken() ; //user name
                host = st2.nextToken() ; //host address
                st2.nextToken(":") ; //skip *
                real_name = st2.nextToken() ; //real name
		break ;
              }
	      case 312:{
	        st2.nextToken() ; // personal name
                st2.nextToken() ; //machine addr
                server = st2.nextToken() ; //server name
		break ;
              }
	      // Collects the text after the header's ':' split on '@' into one space-joined string.
	      case 319:{
                st2.nextToken(":") ;
                channel = st2.nextToken("@") ; //channel name
                while (st2.hasMoreTokens()){
                  channel += " "+st2.nextToken("@") ;
		}
		break ;
	      }
	      // The idle seconds are the third word after the code.
	      case 317:{
	        st2.nextToken() ; // personal name
                st2.nextToken() ; //machine addr
                idle = st2.nextToken() ; //idle seconds
		break ;
              }
	      case 313:
                operator = true ;
                break ;
            }
          }
	}
	catch (Exception e){
	  //whatever happened, do nothing
	  return ;
	}
        // Here we shall insert our own dialog box
        new InfoDialog(nick, whoisSummary).show() ;
    }
}
