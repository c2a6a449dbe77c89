/*
 * Builds and drives an AWT chat client that runs either as a browser applet or, through main, as a
 * standalone window. Settings come from applet parameters or from a config reader and go into the
 * shared static properties object P, which both panel builders read and handleConfigSave writes
 * back. A CardLayout swaps the display between a config card and a chat card, and handleEvent
 * sends each action event to its handler. Connecting starts a thread whose run method loads a
 * protocol class by name, passes it this client through addGUI and wraps it in ChatProtocal.
 * Connection state lives in isConnected and in the Connect/Disconnect button label, which
 * connectionRequest reads to decide which way to go.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * One instance is both the applet and, in standalone mode, the component placed inside the frame;
 * it is also the Runnable for the connection thread.
 */
public class Chat extends Applet implements Runnable {

    /**
     * Wrapper around the loaded protocol object; it stays null until run loads one, and a new one
     * replaces it on each successful connect.
     */
    protected ChatProtocal Pthread;

    protected int ColumnLength; 
    protected StringTokenizer MToken;
    protected String ParsedMessage, LineMessage, TmpMessage;
    protected boolean UpdateList = true;
    protected boolean ShowDialog = false;

    /**
     * Thread that executes run(); a new one is made on each connect, and closeConnection or
     * handleConnectionClose stops it.
     */
    protected Thread runner;

    /**
     * Settings shared by every instance and by the protocol side; readConfig fills it and
     * handleConfigSave updates it from the form.
     */
    protected static ChatProperties P = new ChatProperties();
    protected static Chat ChatClient;
    /**
     * True until main sets it to false; it selects applet parameters or the config reader, and
     * decides whether the constructor builds the GUI itself.
     */
    private static boolean isApplet = true;
    /**
     * Frame that holds the display: the standalone window, or the detached window made by the
     * Desktop button.
     */
    private static AppletFrame ChatFrame;

    private Panel MainDisplay;
    private Panel ConfigPanel, ChatPanel;

    private List UserList;
    private Label UserListLabel;

    private TextArea MessageScreen;
    /**
     * Count of characters in the log, used as the caret position that keeps the newest line in
     * view; it must be reset whenever the text area is cleared.
     */
    private int TotalMessageLength;

    private TextField InputField;
    private Button ConnectionButton, ConfigButton, ConnectNowButton, DesktopButton;
    private Checkbox URLCheck, SoundCheck; 

    private Panel RightPanel, RightPanelPart, ButtonPanel;
    private Panel InputPanel, InputPanelPart,CheckboxPanel;
    private Button SaveButton, CancelButton;

    private Panel LogoPanel, LoginScreen;
    private Choice ServerChoice;

    private TextField InputServerField = new TextField(30);
    private TextField InputPortField = new TextField(10);
    private TextField InputNickField = new TextField(10);
    private TextField InputChannelField = new TextField(10);
    private TextField InputRealNameField = new TextField(30);
    private Panel ActionPanel;

    private GridBagLayout GridBag, GridBag2;
    private GridBagConstraints c;
    private Label LabelServer = new Label("Server Name:");
    private Label LabelPort = new Label("Server Port:");
    private Label LabelNick = new Label("Nick Name:");
    private Label LabelChannel = new Label("Channel:");
    private Label LabelRealName = new Label("Real Name:");
    private Canvas Hline1, Hline2, Hline3, Hline4;
    private Canvas Vline1, Vline2, Vline3, Vline4;
    private Panel LoginPanel, LoginWrapper;

    private Image JavaLogo;
    private LogoCanvas LogoContainer;
    private Panel CreditPanel,LogoCreditPanel, LogoWrapper;
    private Label AutherLabel, VersionLabel, EmailLabel;

    private static MenuBar ChatFrameMenu;
    private static Menu FileMenu;
    private static MenuItem ExitMenu;
    
    /**
     * Switches MainDisplay between the cards named Config and Chat.
     */
    private CardLayout MainLayout;

    private ConfigReader Reader;
    private String ConfigEntry,tmp,ConfigKey,ConfigVal;
    private int i,j;
    private String InputString;
    /**
     * Set through setConnected and cleared on close; processInput hands text to the protocol only
     * while it is true.
     */
    private boolean isConnected = false;

    /**
     * A browser calls init and start itself, so the constructor calls them only in standalone
     * mode, where main has already cleared isApplet.
     */
    public Chat() {  	
        if (!isApplet) {
            init();
            start();
        }
    }

    public void init() {

        // Creates all the GUI necessary and shows the config panel first.

        readConfig();
        // readConfig has to run first, because both panel builders copy the current values from P
        // into their widgets.
        createConfigPanel();
        createChatPanel();

        try {
            // The host name is stored in P; if it cannot be resolved, the earlier value is kept
            // and only a console line is printed.
            P.HostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            System.out.println("Failed to resolved hostname");
        }

        MainLayout = new CardLayout();
        MainDisplay = new Panel();
        MainDisplay.setLayout(MainLayout);
        MainDisplay.add("Config",ConfigPanel);
        MainDisplay.add("Chat",ChatPanel);
        // The config card is shown first, so the user can check settings before connecting.
        MainLayout.show(MainDisplay, "Config");

        setLayout(new BorderLayout(P.BorderHsp, P.BorderVsp));
        // The four empty canvases only give the centre display a margin the size of the
        // BorderLayout gaps.
        add("North", new Canvas());
        add("South", new Canvas());
        add("West", new Canvas());
        add("East", new Canvas());
        add("Center", MainDisplay);

        // The count starts at the length of the welcome text, so the first caret position that
        // printMessage computes lands at the end of the text.
        TotalMessageLength = MessageScreen.getText().length();

    }

    public void readConfig() {

        if (isApplet) {
          // Looks up the first P.MaxParameters keys of P.Alltargets as applet parameters.
          // Parameters that are absent keep their defaults.
          for (int i = 0; i < P.MaxParameters; i++ ) {
              ConfigKey = P.Alltargets[i];
              if ((ConfigVal = getParameter(ConfigKey)) != null)
                  P.setProperties(ConfigKey, ConfigVal);
          }
          return;
        }

        // Standalone mode reads entries from ConfigReader instead; each entry is split at its
        // first colon, so "Channel:#java" gives key "Channel" and value "#java", and
        // "ServerName:a:b" keeps the value "a:b".
        Reader = new ConfigReader();

        for (int i = 0; i <= Reader.ConfigVector.size() - 1; i++) {
            ConfigEntry = (String) Reader.ConfigVector.elementAt(i);
            try {
                int index = ConfigEntry.indexOf(":");
                // Entries with no colon are skipped without error.
                if (index != -1) {
                    ConfigKey = ConfigEntry.substring(0, index);
                    ConfigVal = ConfigEntry.substring(index + 1);
                    P.setProperties(ConfigKey, ConfigVal);
                }
            } catch (NoSuchElementException e) {
            }
        }
    }

    public void createConfigPanel() {

        // One GridBagConstraints object is reused for every row; only the anchor, insets and grid
        // cell change between calls.
        GridBag = new GridBagLayout();
        c = new GridBagConstraints();
        // Top and side gaps only, so stacked rows do not double the gap; the last row also gets a
        // bottom gap.
        c.insets = new Insets(P.BorderVsp, P.BorderHsp, 0, P.BorderHsp);

        // Five preset servers; picking one copies its name into the server field through
        // handleSelectedServer.
        ServerChoice = new Choice();
        ServerChoice.addItem(P.ServerName1);
        ServerChoice.addItem(P.ServerName2);
        ServerChoice.addItem(P.ServerName3);
        ServerChoice.addItem(P.ServerName4);
        ServerChoice.addItem(P.ServerName5);

        LoginScreen = new Panel();
        LoginScreen.setLayout(GridBag);
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;

        // Labels sit in column 0 anchored right and fields sit in column 1 anchored left, so each
        // label lines up against its field.
        c.anchor = GridBagConstraints.EAST;
        InputNickField.setText(P.NickName);
        addToGridBag(LoginScreen, this.LabelNick, GridBag, c, 0, 0, 1, 1);
        c.anchor = GridBagConstraints.WEST;
        addToGridBag(LoginScreen, InputNickField, GridBag, c, 1, 0, 1, 1);

        c.anchor = GridBagConstraints.EAST;
        InputChannelField.setText(P.Channel);
        addToGridBag(LoginScreen, LabelChannel, GridBag, c, 0, 1, 1, 1);
        c.anchor = GridBagConstraints.WEST;
        addToGridBag(LoginScreen, InputChannelField, GridBag, c, 1, 1, 1, 1);

        c.anchor = GridBagConstraints.EAST;
        InputRealNameField.setText(P.RealName);
        addToGridBag(LoginScreen, LabelRealName, GridBag, c, 0, 2, 1, 1);
        c.anchor = GridBagConstraints.WEST;
        // The real name, server, choice and port rows span two columns, which gives these wider
        // fields room beyond the nick and channel fields.
        addToGridBag(LoginScreen, InputRealNameField, GridBag, c, 1, 2, 2, 1);

        c.anchor = GridBagConstraints.EAST;
        InputServerField.setText(P.ServerName);
        addToGridBag(LoginScreen, LabelServer, GridBag, c, 0, 3, 1, 1);
        c.anchor = GridBagConstraints.WEST;
        addToGridBag(LoginScreen, InputServerField, GridBag, c, 1, 3, 2, 1);

        c.anchor = GridBagConstraints.WEST;
        // The choice row has no label and sits directly under the server field.
        addToGridBag(LoginScreen, ServerChoice, GridBag, c, 1, 4, 2, 1);

        c.anchor = GridBagConstraints.EAST;
        InputPortField.setText(Integer.toString(P.ServerPort));
        addToGridBag(LoginScreen, LabelPort, GridBag, c, 0, 5, 1, 1);
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(P.BorderVsp, P.BorderHsp, P.BorderVsp, P.BorderHsp);
        addToGridBag(LoginScreen, InputPortField, GridBag, c, 1, 5, 2, 1);
 
        // White one-pixel canvases placed around the login grid by the wrapper's BorderLayout draw
        // a thin frame.
        Hline1 = new Canvas();
        Hline1.resize(10,1);
        Hline1.setBackground(Color.white);

        Hline2 = new Canvas();
        Hline2.resize(10,1);
        Hline2.setBackground(Color.white);

        Vline1 = new Canvas();
        Vline1.resize(1,10);
        Vline1.setBackground(Color.white);

        Vline2 = new Canvas();
        Vline2.resize(1,10);
        Vline2.setBackground(Color.white);

        LoginWrapper = new Panel();
        LoginWrapper.setLayout(new BorderLayout());

        LoginWrapper.add("North",Hline1);
        LoginWrapper.add("South",Hline2);
        LoginWrapper.add("West",Vline1);
        LoginWrapper.add("East",Vline2);
        LoginWrapper.add("Center",LoginScreen);

        ActionPanel = new Panel();
        ActionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, P.BorderHsp, P.BorderVsp));

        // Connect Now saves the form, switches to chat and connects; connectionRequest removes it
        // from this panel while connected and adds it back on disconnect.
        ConnectNowButton = new Button("Connect Now!");
        SaveButton = new Button("Save Config");
        CancelButton = new Button("Cancel");
 
        ActionPanel.add(SaveButton);
        ActionPanel.add(CancelButton);
        ActionPanel.add(ConnectNowButton);

        LogoPanel = new Panel();
        LogoPanel.setLayout(new BorderLayout(P.BorderHsp, 0));
        LogoPanel.setBackground(Color.white);

        // In an applet the logo canvas gets the code base, the location the applet was loaded
        // from; standalone mode uses the no-argument constructor.
        if (isApplet) {
            LogoContainer = new LogoCanvas(getCodeBase());
        } else {
            LogoContainer = new LogoCanvas();
        }

        LogoContainer.resize(P.LogoWidth, P.LogoHeight);
        LogoContainer.setBackground(Color.white);

        LogoWrapper = new Panel();
        LogoWrapper.add(LogoContainer);

        CreditPanel = new Panel();
        CreditPanel.setLayout(new GridLayout(3, 1));
        CreditPanel.setBackground(Color.white);

        AutherLabel = new Label("Auther: Jordan Hale");
        AutherLabel.setForeground(Color.red);
      
        VersionLabel = new Label("Version: 2.0");
        VersionLabel.setForeground(Color.red);

        EmailLabel = new Label("E-mail: chatdev@mail.example");
        EmailLabel.setForeground(Color.red); 

        CreditPanel.add(AutherLabel);
        CreditPanel.add(VersionLabel);
        CreditPanel.add(EmailLabel);

        LogoCreditPanel = new Panel();
        LogoCreditPanel.setLayout(new BorderLayout(P.BorderHsp,P.BorderVsp));
        LogoCreditPanel.add("North",LogoWrapper);
        LogoCreditPanel.add("South",CreditPanel);

        // Black two-pixel canvases frame the logo and credit area.
        Vline3 = new Canvas();
        Vline3.setBackground(Color.black);
        Vline3.resize(2,10);

        Vline4 = new Canvas();
        Vline4.setBackground(Color.black);
        Vline4.resize(2,10);

        Hline3 = new Canvas();
        Hline3.setBackground(Color.black);
        Hline3.resize(10,2);

        Hline4 = new Canvas();
        Hline4.setBackground(Color.black);
        Hline4.resize(10,2);

        LogoPanel.add("Center",LogoCreditPanel);
        LogoPanel.add("East",Vline3);
        LogoPanel.add("West",Vline4);
        LogoPanel.add("North",Hline3);
        LogoPanel.add("South",Hline4);
        
        // Logo on the left, login form in the centre and action buttons along the bottom.
        ConfigPanel = new Panel();
        ConfigPanel.setBackground(Color.lightGray);
        ConfigPanel.setLayout(new BorderLayout(P.BorderHsp, P.BorderVsp));
        ConfigPanel.add("West",LogoPanel);
        ConfigPanel.add("Center",LoginWrapper);
        ConfigPanel.add("South",ActionPanel); 

    }

    public void createChatPanel() {

        InputPanel = new Panel();
        // Pressing Enter in this field fires an action event, which handleEvent passes to
        // processInput.
        InputField = new TextField("", P.TextFieldLength);
        // The trailing spaces matter, because connectionRequest compares the label with exactly
        // "Connect    " to tell that the client is disconnected.
        ConnectionButton = new Button("Connect    ");
        ConfigButton = new Button("Config");
        DesktopButton = new Button("Desktop");
     
        InputPanelPart = new Panel();
        InputPanelPart.add(ConnectionButton);
        InputPanelPart.add(ConfigButton);
        // Moving the display into a desktop window only applies inside a browser, so the button is
        // added only in applet mode.
        if (isApplet)
          InputPanelPart.add(DesktopButton);

        InputPanel.setLayout(new BorderLayout());
        InputPanel.add("East", InputPanelPart);
        InputPanel.add("Center", InputField);

        URLCheck = new Checkbox("Allow URL");
        // Both checkboxes start from P, and handleEvent copies each change back into P.
        URLCheck.setState(P.AllowURL);

        SoundCheck = new Checkbox("Allow Sound");
        SoundCheck.setState(P.AllowSound);

        CheckboxPanel = new Panel();
        CheckboxPanel.setLayout(new GridLayout(2,1));
        CheckboxPanel.add(URLCheck);
        CheckboxPanel.add(SoundCheck);

        RightPanel = new Panel();
        RightPanel.setLayout(new BorderLayout());

        // Single-selection list; choosing an entry runs handleSelectedList.
        UserList = new List(1, false);
        UserList.setForeground(Color.blue);
        UserList.setBackground(new Color(234,233,209));
        UserListLabel = new Label("Channel : # People");
        RightPanel.add("West", UserList);
        RightPanel.add("South",CheckboxPanel);
        RightPanel.add("North",UserListLabel);

        ChatPanel = new Panel();
        ChatPanel.setLayout(new BorderLayout(P.BorderHsp, P.BorderVsp));

        // Read-only session log that opens with the configured welcome text and a newline.
        MessageScreen = new TextArea(P.WelcomeMessage);
        MessageScreen.appendText("\n");
        MessageScreen.setEditable(false);

        ChatPanel.add("South", InputPanel);
        ChatPanel.add("East", RightPanel);
        ChatPanel.add("Center", MessageScreen);

        Component blackBar = new Canvas();
        blackBar.setBackground(Color.black);
        ChatPanel.add("North",blackBar);

    }

    public boolean handleEvent(Event evt) {

        // Every action event is consumed here and returns true, even one from a target not listed
        // below; other event kinds, except window close, go to the superclass.
        switch(evt.id){

            case Event.WINDOW_DESTROY:
                exitChat();
                return true;
            case Event.ACTION_EVENT:
                if (evt.target == ConfigButton) {
                    switchToConfigPanel();
                    return true;
                }
                else if (evt.target == URLCheck) {
                    P.AllowURL = URLCheck.getState();
                    return true;
                }
                else if (evt.target == SoundCheck) {
                    P.AllowSound = SoundCheck.getState();
                    return true;
                }
                else if (evt.target == ServerChoice) {
                    handleSelectedServer(evt);
                    return true;
                }
                else if (evt.target == ConnectNowButton) {
                    // Saving with argument 1 stores the form in P and switches to the chat card
                    // before the connection reads P.
                    handleConfigSave(1);
                    connectionRequest(evt);
                    return true;
                }
                else if (evt.target == SaveButton) {
                    handleConfigSave(0);
                    return true;
                }
                else if (evt.target == CancelButton) {
                    handleConfigCancel();
                    return true;
                }
                else if (evt.target == ConnectionButton) {
                    connectionRequest(evt);
                    return true;
                }
                else if (evt.target == UserList) {
                    handleSelectedList(evt);
                    return true;
                }
                else if (evt.target == DesktopButton) {
                    handleDesktopButton(evt);
                    return true;
                }
                else if (evt.target == InputField) {
                    processInput(evt);
                    return true;
                }
                else if (evt.target == ExitMenu) {
                    exitChat();
                    return true;
                }
                return true;
        }

        return super.handleEvent(evt);

    }

    /**
     * An argument of 1 also switches to the chat panel, and 0 only saves. Spaces become
     * underscores in the nick, channel and server, since those values are sent as single tokens. A
     * port that is not numeric keeps the port stored before, and the field shows it again.
     */
    public void handleConfigSave(int i) {

        P.NickName = InputNickField.getText();
        P.Channel = InputChannelField.getText();
        P.RealName = InputRealNameField.getText();
        P.ServerName = InputServerField.getText();
        try {
            P.ServerPort = (new Integer(InputPortField.getText())).intValue();   
        } catch (NumberFormatException e) { }
 
        P.NickName = P.NickName.replace(' ','_');
        P.Channel = P.Channel.replace(' ','_');
        P.ServerName = P.ServerName.replace(' ','_');

        // The normalised values are written back so the form shows what was stored; a nick typed
        // as "my nick" reappears as "my_nick".
        InputNickField.setText(P.NickName);
        InputChannelField.setText(P.Channel);
        InputRealNameField.setText(P.RealName);
        InputServerField.setText(P.ServerName);
        InputPortField.setText(Integer.toString(P.ServerPort));

        if (i == 1) switchToChatPanel();

    }

    /**
     * Drops any edits by reloading the form from P, then returns to the chat card without saving.
     */
    public void handleConfigCancel() {

        InputNickField.setText(P.NickName);
        InputChannelField.setText(P.Channel);
        InputRealNameField.setText(P.RealName);
        InputServerField.setText(P.ServerName);
        InputPortField.setText(Integer.toString(P.ServerPort));

        switchToChatPanel();

    }

    public void handleDesktopButton(Event evt) { 
        
        // The action argument is the button's current label, which switches between "Desktop" and
        // "Browser", so one button both detaches the display and brings it back.
        if (evt.arg.equals("Desktop")) {
            
            ChatFrame = new AppletFrame(this, ChatProperties.FrameTitle);
            ChatFrame.setLayout(new BorderLayout(P.BorderHsp, P.BorderVsp));
            ChatFrame.add("North", new Canvas());
            ChatFrame.add("South", new Canvas());
            ChatFrame.add("West", new Canvas());
            ChatFrame.add("East", new Canvas());
            // MainDisplay has to leave the applet before it is added to the frame, because an AWT
            // component has only one parent.
            remove(MainDisplay);
            ChatFrame.add("Center", MainDisplay);
            ChatFrame.resize(ChatProperties.WindowWidth,ChatProperties.WindowHeight);

            // Create the Frame menu
            ChatFrameMenu = new MenuBar();
            FileMenu = new Menu("File");
            ExitMenu = new MenuItem("Exit");
            FileMenu.add(ExitMenu);
            ChatFrameMenu.add(FileMenu);
            ChatFrame.setMenuBar(ChatFrameMenu);
            ExitMenu.disable();

            DesktopButton.setLabel("Browser");
            ChatFrame.show();             // showing the frame

        } else {

            // Going back to the browser, the display is taken out of the frame before the frame is
            // disposed, and is then added to the applet again.
            ChatFrame.remove(MainDisplay);
            ChatFrame.dispose();          // disposed of the AppletFrame
            hide();                       // hide the applet while the display is moved back
            add("Center",MainDisplay);    // add the MainDisplay back to the applet
            ExitMenu.enable();            // enable exit menu
            // validate lays out the re-added display before the applet is shown again.
            validate();
            show();                       // show the applet again

            DesktopButton.setLabel("Desktop");

        }

    }

    public void handleSelectedServer(Event evt) { 
       
        // The choice's action argument is the selected item text, which goes into the server
        // field; it reaches P only when the form is saved.
        InputServerField.setText((String) evt.arg);

    }

    public void handleSelectedList(Event evt) {

        // List entries may carry a one-character prefix, @ or +, which is stripped before user
        // info is requested, so "@nick" and "+nick" both request "nick".
        String tmp = (String) evt.arg;
        // Requests are sent only while the protocol thread is running.
        if (Pthread.isAlive()) {
            if (tmp.startsWith("@")) {
                Pthread.requestUserInfo(tmp.substring(1));
            } else if (tmp.startsWith("+")) {
                Pthread.requestUserInfo(tmp.substring(1));
            } else { Pthread.requestUserInfo(tmp); }
        }
    }

    public void processInput(Event evt) {

        // The field is cleared at once; the text either goes to the protocol or, when not
        // connected, is echoed into the log after a notice.
        InputString = InputField.getText();
        InputField.setText("");

        if (isConnected) {
            Pthread.handleUserInput(InputString);    
        } else { printMessage("Not connected to server"); printMessage(InputString); }

    }

    public void connectionRequest(Event evt) {

        // The button label doubles as the connection state: the padded "Connect    " means
        // disconnected, and any other label means connected or connecting.
        if (ConnectionButton.getLabel().equals("Connect    ")) {
            printMessage("Connectiong to " + P.ServerName + " " + P.ServerPort + " ......");
            ConnectionButton.setLabel("Disconnect ");
            ActionPanel.remove(ConnectNowButton);
            // Any previous thread is stopped before a new one is made, so a connection attempt
            // runs on a fresh thread.
            if (runner == null) runner = new Thread(this); 
            else {
                runner.stop();
                runner = new Thread(this);
            }
            runner.start();           
        }
        else {
            // Logout and the protocol's own close run only when a protocol is loaded and alive;
            // closeConnection then resets local state either way.
            if (Pthread != null && Pthread.isAlive()) {
                Pthread.logoutServer();
                Pthread.handleConnectionClose();
            }
            closeConnection();
            // Connect Now returns to the config card only after disconnecting.
            ActionPanel.add(ConnectNowButton);
        }
    }

    public void switchToConfigPanel() { MainLayout.show(MainDisplay,"Config"); }
    public void switchToChatPanel() { MainLayout.show(MainDisplay, "Chat"); }

    /**
     * Keeps TotalMessageLength in step with the text: appending "hi" to a 10-character log adds 3
     * for the text and newline, and the empty selection at 13 puts the caret at the end so the
     * view follows the newest line.
     */
    public void printMessage(String in) {

        ParsedMessage = in;
        MessageScreen.appendText(ParsedMessage + "\n");
        TotalMessageLength = TotalMessageLength + (ParsedMessage + "\n").length();
        MessageScreen.select(TotalMessageLength,TotalMessageLength);

    }

    /**
     * Resets state from the connection side: it clears the confirmed nick and channel, restores
     * the Connect label and stops the connection thread.
     */
    public void handleConnectionClose() {

        isConnected = false;
        P.ValidNickName = "";
        P.ValidChannel = "";
        printMessage("Connection closed.");
        ConnectionButton.setLabel("Connect    ");
        if (runner != null) runner.stop(); // stop the thread

    }

    /**
     * Runs on the runner thread: a P.Type of "4m" selects Protocal4m, and any other value selects
     * ProtocalIRC, each loaded by name through reflection.
     */
    public void run() {

        if (P.Type.equals("4m")) {
            try {
               Protocal4m obj = (Protocal4m) Class.forName("Protocal4m").newInstance();
               // addGUI is called before start, so the protocol holds this client before its own
               // thread begins.
               obj.addGUI(this);
               obj.start();
               // Pthread is assigned only after the protocol has started; if loading fails,
               // Pthread keeps its old value and only a message is printed.
               Pthread = new ChatProtocal(obj);
            } catch (Exception e) {
               printMessage("Failed to load 4m protocal.");
            }
        } else {
            try {
               ProtocalIRC obj = (ProtocalIRC) Class.forName("ProtocalIRC").newInstance();
               obj.addGUI(this);
               obj.start();
               Pthread = new ChatProtocal(obj);
            } catch (Exception e) {
               printMessage("Load IRC class failed." + e.toString());
            }
        }
        
    }
    
    /**
     * Asks for socket permission only inside a browser, outside debug mode, and when isNetscape
     * returns true.
     */
    public void start() {
        if (isApplet && !P.Debug && isNetscape())
            AccessRequester.enableSocket();
    }

    public void stop() {

    }

    /**
     * Logs out when a protocol is running, then resets local state; only in standalone mode does
     * it also close the window and end the process.
     */
    public void exitChat() {

        if (Pthread != null && Pthread.isAlive()) {
            Pthread.logoutServer();
            Pthread.handleConnectionClose();
        }

        closeConnection();
 
        if (!isApplet) {
            ChatFrame.dispose();
            System.exit(0);
        }

    }

    /**
     * Local reset used by disconnect and exit: it clears the confirmed nick and channel, stops the
     * runner, logs the close and restores the Connect label.
     */
    public void closeConnection() {

        P.ValidNickName = "";
        P.ValidChannel = "";
        isConnected = false;
        if (runner != null) runner.stop();
        printMessage("Connection closed.");
        ConnectionButton.setLabel("Connect    ");

    }

    /**
     * Returns true only in applet mode, with URLs allowed, for a URL that parses; the browser
     * shows it in the window named JAVACHAT_WIN, so later links reuse that window.
     */
    protected boolean displayURL(String URLString) {

        if (isApplet && P.AllowURL == true) {
	    URL url;
	    try {
		url = new URL(URLString);
		getAppletContext().showDocument(url, "JAVACHAT_WIN");
	    } catch (Exception e) {
		// A URL that fails to parse or display is reported in the log and yields false.
		printMessage("*** Displaying URL error: " + URLString);
		return false;
	    }
	    return true;
	}

	return false;

    }

    public void cleanScreen() {

        // The counter has to drop to zero along with the text, or printMessage would place the
        // caret past the end.
        MessageScreen.setText("");
        TotalMessageLength = 0;

    }

    public boolean isItApplet() { return isApplet; }
    /**
     * Marks the session live or closed; processInput reads this flag.
     */
    public void setConnected(boolean value) { isConnected = value; }

    /**
     * Places one component at cell (x, y), spanning width by height cells, with the rest of C as
     * the caller set it; the layout keeps its own copy of the constraints, which is why one object
     * can be reused for every row.
     */
    private void addToGridBag(Panel Win, Component Comp, GridBagLayout GridLayout, GridBagConstraints C, int x, int y, int width, int height) {

       C.gridx = x;
       C.gridy = y;
       C.gridwidth = width;
       C.gridheight = height;
       GridLayout.setConstraints(Comp, C);
       Win.add(Comp);

    }

    protected void removeAllUserList() {

        // Empties the list and restores the placeholder label shown at startup.
        UserList.clear();
        UserListLabel.setText("Channel : # People");

    }

    protected void createUserList() {

        UserList.clear();
        // Starts an empty list for P.ValidChannel; the label shows no count until addToUserList
        // adds names.
        UserListLabel.setText(P.ValidChannel + " :   People");

    }

    protected void addToUserList(String item) {

        // Each addition refreshes the label, so the third name on a channel gives "<channel> : 3
        // People".
        UserList.addItem(item.trim());  // Be sure to completely clean out the item
        UserListLabel.setText(P.ValidChannel + " : " + UserList.countItems() + " People");

    }

    protected void removeFromUserList(String item) { 

        String tmp = item.trim();      // Be sure to completely clean out the item
        int i;
        // Matches either the plain name or the name with a leading @, deletes only the first
        // match, and refreshes the label count whether or not a match was found.
        for ( i = 0; i <= (UserList.countItems()-1); i++ ) 
            if ((UserList.getItem(i).equals(tmp)) || (UserList.getItem(i).equals("@" + tmp))) {
                UserList.delItem(i);
                break;
            }
        UserListLabel.setText(P.ValidChannel + " : " + UserList.countItems() + " People");

    }

  /**
   * Detects whether the running web browser is NetScape.
   * Socket access is requested from the browser only when it is NetScape.
   *
   * @return true if Netscape; otherwise false
   */
  protected boolean isNetscape() {
  
    String vendor = System.getProperty("java.vendor");
    try {
      // A standalone run never counts as running in a browser.
      if (!isApplet) 
        return false; 
      // The check is a substring search of the JVM vendor property.
      if (vendor.indexOf("Netscape") != -1) 
        return true; 
      return false;
    } catch (SecurityException e) {
      System.out.println("Unable to get VM vendor");
      System.out.println("Assuming non Netscpae browser");
      return false;
    }
  }

    public static void main(String args[]) {

        // isApplet must be false before the constructor runs, so the constructor builds the GUI
        // and readConfig uses the config reader instead of applet parameters.
        isApplet = false;
        ChatClient = new Chat();
        ChatFrame = new AppletFrame(ChatClient, ChatProperties.FrameTitle);
        ChatFrame.setLayout(new BorderLayout(P.BorderHsp, P.BorderVsp));
        ChatFrame.add("North", new Canvas());
        ChatFrame.add("South", new Canvas());
        ChatFrame.add("West", new Canvas());
        ChatFrame.add("East", new Canvas());
        // The whole client, not only MainDisplay, goes into the frame, with empty canvases as
        // margins.
        ChatFrame.add("Center", ChatClient);
        
        // Create the Frame menu
        ChatFrameMenu = new MenuBar();
        FileMenu = new Menu("File");
        // handleEvent treats an action from ExitMenu like closing the window and calls exitChat.
        ExitMenu = new MenuItem("Exit");
        FileMenu.add(ExitMenu);
        ChatFrameMenu.add(FileMenu);
        ChatFrame.setMenuBar(ChatFrameMenu);
        // The window size comes from the static values in ChatProperties, not from the loaded
        // settings.
        ChatFrame.resize(ChatProperties.WindowWidth,ChatProperties.WindowHeight);
        ChatFrame.validate();
        ChatFrame.show();
   }
}
