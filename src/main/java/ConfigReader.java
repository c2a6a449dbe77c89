/*
 * Reads a configuration file line by line and keeps, in file order, the lines that look like key
 * and value entries in ConfigVector. Lines are stored whole, colon included. Both constructors
 * read immediately, so the vector is filled as soon as the object exists; the no-argument
 * constructor uses chat.config relative to the working directory. A missing or unreadable file
 * prints a stack trace and leaves the vector empty or only partly filled.
 */
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class ConfigReader
{
        //-- Variables about the configuration file ----------------------------

        private String Filename         = "chat.config";
        private FileInputStream ConfigStream;
        private DataInputStream ConfigData;
        private String OneLine, tmp;
        protected Vector ConfigVector   = new Vector();
                
        //-- Main method ------------------------------------------------------- 

        public static void main( String args[])
        {
                // Reads the default file and discards the result.
                new ConfigReader();
        }
        
        //-- Read the configuration from the given file ------------------------
        
        public ConfigReader(String Name)
        {
                Filename        = Name;
                readConfig();
        }       
        
        public ConfigReader(){       
                readConfig();
        }

        //-- Open Configuration file and read line by line ---------------------

        private void readConfig(){
                try{
                                                        
                        ConfigStream    = new FileInputStream(Filename);
                        ConfigData      = new DataInputStream(ConfigStream);
                        // Lines beginning with # are skipped, and a kept line needs at least one
                        // colon. For example, "NickName: Guest" is kept, while "#NickName: Guest"
                        // and "NickName Guest" are dropped.
                        while ((OneLine = ConfigData.readLine()) != null)
                        if (!OneLine.startsWith("#") && OneLine.indexOf(":") != -1)
                        ConfigVector.addElement(OneLine);
                }
                catch (FileNotFoundException e){
                        e.printStackTrace();    }
                catch (IOException e){
                        e.printStackTrace();    }
                finally{
                        try{
                                // Only the file stream is closed; ConfigData reads through it, so
                                // nothing more is read after this.
                                if (ConfigStream != null) ConfigStream.close();
                        }
                        catch (IOException e){
                                e.printStackTrace();    }
                }
        }
}
