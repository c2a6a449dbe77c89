/*
 * Shows a user's WHOIS details in a window with eight labelled rows and an Okay button, using the
 * AWT 1.0 event methods. Pressing Okay or closing the window hides and disposes it.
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

public class UserInfoDialog extends Frame {
  /**
   * Shown as given; the constructor always replaces the default "No".
   */
  protected String operator = "No" ;
  protected Button button ;
  protected Label label ;
  protected StringTokenizer st, st2 ;
  protected String temp ;
  protected String nick ;
  protected String host ;
  protected String user ;
  protected String real_name ;
  protected String server ;
  protected String idle ;
  protected String channel ;

    public UserInfoDialog(String nick, String host, String user, String real_name,
			  String server, String idle, String channel, String operator) {
      this.operator = operator ;
      setTitle ("About "+nick);
      // Nine rows: eight labels and the panel holding the button.
      setLayout (new GridLayout (9, 1));
      setBackground (Color.white);
      add (new Label ("Nick Name: "+nick)) ;
      add (new Label ("User: "+user));
      add (new Label ("Real Name: "+real_name));
      add (new Label ("Channel: "+channel));
      add (new Label ("Host: "+host));
      add (new Label ("Server: "+server));
      add (new Label ("Idle in seconds: "+idle));
      add (new Label ("Operator: "+this.operator));
      button = new Button ("Okay");
      Container row2 = new Panel ();
      row2.setLayout (new FlowLayout (FlowLayout.CENTER));
      row2.add (button);
      add (row2);
      pack();
    }

    /**
     * Returns true only for the Okay button, which marks the event handled; other actions return
     * false.
     */
    public boolean action (Event evt, Object arg) { 
      if (evt.target == button) {
        hide();
        dispose();
        return true;
      }
      return false;
    }

    /**
     * Whenever the frame gains focus, focus is moved to the Okay button.
     */
    public boolean gotFocus (Event evt, Object arg) {
      button.requestFocus();
      return true;
    }

  /**
   * Closing the window is handled like Okay, and the event is still passed on to the superclass.
   */
  public boolean handleEvent(Event evt){
    if (evt.id == Event.WINDOW_DESTROY){
      hide() ;
      dispose() ;
    }
    return super.handleEvent(evt) ;
  }
}//class UserInfoDialog
