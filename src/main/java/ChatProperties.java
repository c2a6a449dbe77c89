/**
 * Holds the chat client's settings as fields with built-in defaults, and lets a configuration key
 * and value overwrite one of them through setProperties. Window size and frame title are static,
 * so they are shared by every instance; the other settings belong to each object. setProperties
 * trims both strings, compares the key case-sensitively against a fixed set of names, converts the
 * value for numeric or boolean fields, and stores it. Alltargets lists the same 19 key names that
 * setProperties handles.
 */
public class ChatProperties
{
        //-- Important Variables -----------------------------------------------

        protected static int WindowWidth        = 600;
        /**
         * Static, so a WindowWidth or WindowHeight set from configuration on one instance is the
         * value every ChatProperties instance sees.
         */
        protected static int WindowHeight       = 400;
        /**
         * Final and with no configuration key, so the title cannot be changed through
         * setProperties.
         */
        protected final static String FrameTitle= "Java Chat Client!";

        //-- Variables can be personally changed -------------------------------

        protected int TextFieldLength   = 30;
        protected int MessageCol                = 30;
        protected int BorderHsp                 = 5;
        protected int BorderVsp                 = 5;
        protected String UserName               = "JavaUser";
        /**
         * HostName, ValidNickName and ValidChannel have no configuration key and keep these
         * defaults unless other code assigns them.
         */
        protected String HostName               = "localhost";
        protected String ServerName1    = "chathost1.example";
        protected String ServerName2    = "chathost2.example";
        protected String ServerName3    = "irc.best.net";
        protected String ServerName4    = "chathost3.example";
        protected String ServerName5    = "chathost4.example";
        protected int ServerPort                = 6677;
        protected String NickName               = "Guest";
        protected String Channel                = "HongKong";
        /**
         * Copied from ServerName1 when the object is built, so a later ServerName1 setting does
         * not change it; only the ServerName key does.
         */
        protected String ServerName             = ServerName1;
        protected String ValidNickName  = "";
        protected String ValidChannel   = "";
        protected String RealName               = "Guest";
        /**
         * LogoWidth, LogoHeight, AllowURL and AllowSound have no configuration key, so
         * setProperties never changes them.
         */
        protected int LogoWidth                 = 52;
        protected int LogoHeight                = 90;
        protected boolean AllowURL              = false;
        protected boolean AllowSound    = false;
        protected boolean Debug                 = false;
        protected String Type                   = "irc";
        
        //-- Welcome message shown to the user ---------------------------------

        protected String WelcomeMessage = "Welcome To The Java Chat!\n";

        
        //-- Keywords for configuration file -----------------------------------
        
        protected String Alltargets[] = 
        {
                "WelcomeMessage",               
                "BorderHsp",
                "BorderVsp",
                "WindowWidth",
                "WindowHeight",
                "ServerName",
                "ServerName1",
                "ServerName2",
                "ServerName3",
                "ServerName4",
                "ServerName5",
                "ServerPort",
                "NickName",
                "Channel",
                "RealName",
                "UserName",
                "MessageCol",
                "Debug",
                "Type"                
        };
        
        /**
         * Equals the number of entries in Alltargets, 19.
         */
        protected final int MaxParameters = 19;
        
        //-- Set properties defined in ConfigReader ----------------------------
        
        public boolean setProperties( String T, String V)
        {
                // Both strings are trimmed first, so a key "ServerPort " with value " 6677" still
                // matches and parses. A null key or value throws NullPointerException, which is
                // not caught here.
                String Target = T.trim();
                String Value = V.trim();
                try
                {
                        // Only the first matching branch runs. Any Type value other than exactly
                        // 4m, for example 4M or IRC, falls back to irc.
                        if (Target.equals("Type")){
                                if (Value.equals("4m")) Type ="4m";
                                else Type = "irc";
                                return true;
                        }
                        if (Target.equals("Debug")){
                                // Only the exact lowercase string true enables debugging; True or
                                // yes leave it false.
                                if (Value.equals("true")) Debug = true;
                                else Debug = false;
                                return true;
                        }
                        if (Target.equals("MessageCol")){
                        	// Integer parsing accepts an optional sign and decimal digits only. A
                        	// value like 30px, or one beyond the int range, throws
                        	// NumberFormatException, which is caught below, and the field keeps
                        	// its previous value.
                        	MessageCol = new Integer(Value).intValue();
                        	return true;
                        }
                        if (Target.equals("UserName")){
                                // Spaces become underscores, so "Java User" is stored as
                                // "Java_User"; other whitespace inside the value is left as it is.
                                Value = Value.replace(' ', '_');
                                UserName = Value;
                                return true;
                        }
                        if (Target.equals("NickName"))
                        {
                                Value = Value.replace(' ', '_');
                                NickName = Value;
                                return true;
                        }
                        if (Target.equals("Channel"))
                        {
                                Value = Value.replace(' ','_');
                                Channel = Value;
                                return true;
                        }
                        if (Target.equals("RealName")){
                                RealName = Value;
                                return true;
                        }
                        if (Target.equals("ServerPort")){
                                ServerPort = new Integer(Value).intValue();
                                return true;
                        }
                        if (Target.equals("ServerName")){
                                ServerName = Value;
                                return true;
                        }
                        if (Target.equals("ServerName1")){
                                ServerName1 = Value;
                                return true;
                        }
                        if (Target.equals("ServerName2")){
                                ServerName2 = Value;
                                return true;
                        }
                        if (Target.equals("ServerName3")){
                                ServerName3 = Value;
                                return true;
                        }
                        if (Target.equals("ServerName4")){
                                ServerName4 = Value;
                                return true;
                        }
                        if (Target.equals("ServerName5")){
                                ServerName5 = Value;
                                return true;
                        }
                        if (Target.equals("WindowWidth")){
                                WindowWidth = new Integer(Value).intValue();
                                return true;
                        }
                        if (Target.equals("WindowHeight")){
                                WindowHeight = new Integer(Value).intValue();
                                return true;
                        }
                        if (Target.equals("WelcomeMessage")){
                                // Each semicolon becomes a line break, so "Hi;Welcome" is stored
                                // as two lines, Hi and Welcome.
                                WelcomeMessage = Value.replace(';','\n');
                                return false;
                        }
                        if (Target.equals("BorderHsp")){
                                BorderHsp = new Integer(Value).intValue();
                                return true;
                        }
                        if (Target.equals("BorderVsp")){
                                BorderVsp = new Integer(Value).intValue();
                                return true;
                        }
                }
                catch (NumberFormatException Exception)
                {
                        // Reached only from the integer-valued keys, since no other branch parses
                        // its value.
                        return false;
                }
                // Reached for a key that matches none of the branches; no field changes.
                return false;
        }

}
