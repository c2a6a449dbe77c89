/*
 * Draws a logo image at the canvas's top-left corner. The image is loaded either from a path
 * relative to the working directory or from the same name appended to a base URL. The Toolkit
 * loads the image asynchronously, and passing the canvas as the image observer lets AWT repaint it
 * as the image data arrives. update paints directly, skipping the default background clear.
 */
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

public class LogoCanvas extends Canvas
{
        String  ImageName       = "./javalogo.gif";
        Image   LogoImage;
                
        //-- Constructor -------------------------------------------------------

        public  LogoCanvas()
        {
                LogoImage = Toolkit.getDefaultToolkit().getImage(ImageName);
        }       
                
        //-- Load the image relative to a base URL -----------------------------
                
        public LogoCanvas(URL BaseURL)
        {
                try
                {
                        // Plain string concatenation, so a base ending in a slash yields the base
                        // followed by ./javalogo.gif.
                        URL LogoURL = new URL(BaseURL.toString() + ImageName);
                        LogoImage = Toolkit.getDefaultToolkit().getImage(LogoURL);
                }
                catch (MalformedURLException e)
                {
                        // On a malformed URL, LogoImage stays null.
                        System.out.println("Unable to load logo image from this URL");
                }
        }       
                
        //-- Update method -----------------------------------------------------

        public void update(Graphics g)
        {
                // Calling paint directly skips the default update's background clear before
                // drawing.
                paint(g);
        }
        
        //-- Drawing the image -------------------------------------------------

        public void paint(Graphics g)
        {
                g.drawImage(LogoImage, 0, 0, this);
        }
        
}
