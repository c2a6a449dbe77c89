/*
 * Builds a window showing one user's details by parsing a block of server reply lines, one reply
 * per line, where the second token of each line is a numeric code. Codes 311, 312, 313, 317 and
 * 319 fill nick, user, host, real name, server, operator flag, idle time and channels. Lines with
 * other codes are read for their number and ignored. The fields become eight labels above an Okay
 * button. Either the button or the window's close event hides and disposes the frame.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

class InfoDialog extends Frame{
protected Button button;
protected Label label;
protected StringTokenizer st;
protected StringTokenizer st2;
protected String temp, nick, host, user, real_name, server, idle, channel;
protected String operator = "No";

/**
  This will get the data , parse it and open a new window for
  displaying the user information
 */

protected int command_code;
public InfoDialog(String nickname, String data){
	nick="";
	user="";
	host="";
	real_name="";
	server="";
	idle="";
	channel="";
	operator="No";

	st = new StringTokenizer(data);
	operator = "No";
	while(st.hasMoreTokens()){
		// Passing a newline makes it the delimiter for this and all later calls, so each token is
		// one whole reply line.
		temp = st.nextToken("\n");
		st2 = new StringTokenizer(temp);
		st2.nextToken();
		// A second token that is not a number throws NumberFormatException out of the constructor.
		command_code = (Integer.valueOf(st2.nextToken())).intValue();
		switch(command_code){
			// For ":srv 311 me guest1 ~g host.example * :Guest Name" this gives nick guest1, user
			// ~g and host host.example. The colon split then skips " * ", and real_name becomes
			// "Guest Name".
			case 311:       st2.nextToken(); // receiver
										  nick = st2.nextToken();
										  user = st2.nextToken();                                 
										  host = st2.nextToken(); 
										  st2.nextToken(":");
										  real_name = st2.nextToken();
										  break;
			// Skips the receiver and nick, so the server name is the fifth token of the line.
			case 312:       st2.nextToken();
										  st2.nextToken();
										  server = st2.nextToken();
										  break;
			case 313:       operator = "Yes";
										  break;
			case 317:       st2.nextToken();
										  st2.nextToken();
										  idle = st2.nextToken();
										  break;
			// Splitting on @ drops every @ character, and the pieces are joined with single
			// spaces.
			case 319:       st2.nextToken(":"); // Channels
										 channel = st2.nextToken("@");
										 while(st2.hasMoreTokens()) 
												channel = channel+" "+st2.nextToken("@"); 
										 break;                    
		}
	}

	setTitle("About "+nick);
	// Nine rows: eight labels plus the button panel.
	setLayout(new GridLayout(9,1) );
	setBackground(Color.white);

	this.add(new Label("Nick Name: "+nick));
	this.add(new Label("User: "+user));
	this.add(new Label("Real Name: "+real_name));
	this.add(new Label("Channel: "+channel));
	this.add(new Label("Host: "+host));
	this.add(new Label("Server: "+server));
	this.add(new Label("Idle in seconds: "+idle));
	this.add(new Label("Operator: "+operator));
	  
	button = new Button("Okay");
	Panel buttonPane = new Panel();
	buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
	buttonPane.add(button);
	this.add(buttonPane);
	this.pack();
  }

public boolean action(Event ev, Object gotarg) 
  {
        if (ev.target == button)
        {
              hide(); // Popup hidden.
              dispose(); //deallocates resources prior to destruction.
              return true;
        }

        else
        return false; 
  } 

public boolean gotFocus(Event ev, Object what) 
  {
        button.requestFocus();
        return true;
  }

/**
 * WINDOW_DESTROY comes from the frame's close control; the event is still passed to the superclass
 * afterward.
 */
public boolean handleEvent(Event ev) 
  {
        if (ev.id == Event.WINDOW_DESTROY) 
         {
             hide(); // hide the Frame
             dispose(); // tell windowing system to free resources
         }
       return super.handleEvent(ev);
  } 
 

}
