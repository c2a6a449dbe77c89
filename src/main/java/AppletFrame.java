import java.awt.Event;
import java.awt.Frame;
import java.awt.event.WindowEvent;

public class AppletFrame extends Frame{

   private Chat client;

   AppletFrame(Chat client, String title){
      this.client = client;
      setTitle(title );
   }

  public boolean handleEvent(Event evt) {
       // Closing the window runs exitChat, then the event still goes to the chat client.
       if (evt.id == Event.WINDOW_DESTROY)
              client.exitChat();
       return client.handleEvent(evt);
  }

  /**
   * Once a text field has had the focus, the input method framework listens to this window, and
   * AWT then hands its window events here instead of to handleEvent; closing goes on to handleEvent.
   */
  protected void processWindowEvent(WindowEvent e) {
       super.processWindowEvent(e);
       if (e.getID() == WindowEvent.WINDOW_CLOSING)
              handleEvent(new Event(this, Event.WINDOW_DESTROY, null));
  }
}
