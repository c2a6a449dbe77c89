import java.awt.Event;
import java.awt.Frame;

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
}
