/**
 * Forwards each call to one of two protocol handlers, chosen by the constructor that built the
 * object. The ProtocalIRC constructor sets the type to irc and the Protocal4m constructor sets it
 * to 4m; the other handler field is left null. Every method tests that type string and calls the
 * same-named method on the matching handler.
 */
public class ChatProtocal implements Protocal
{
	/**
	 * Always replaced by one of the constructors. Any value other than 4m routes calls to
	 * Pthreadirc.
	 */
	private String Type = "irc";
	
	protected ProtocalIRC Pthreadirc;
	protected Protocal4m Pthread4m;
	
	public ChatProtocal(ProtocalIRC threadirc)
	{
		Type = "irc";
		Pthreadirc = threadirc;
	}
	
	public ChatProtocal(Protocal4m thread4m)
	{
		Type = "4m";
		Pthread4m = thread4m;
	}
	
	/**
	 * isAlive and requestUserInfo are not declared in Protocal, so a caller must hold a
	 * ChatProtocal reference to use them.
	 */
	public boolean isAlive()
	{
		if (Type.equals("4m"))
			return Pthread4m.isAlive();
		return Pthreadirc.isAlive();
	}
	
	
	public void requestUserInfo(String nick)
	{
		if (Type.equals("4m"))
			Pthread4m.requestUserInfo(nick);
		else
			Pthreadirc.requestUserInfo(nick);
	}
	
	public void loginServer()
	{
		if (Type.equals("4m"))
			Pthread4m.loginServer();
		else
			Pthreadirc.loginServer();
	}

	public void logoutServer()
	{
		if (Type.equals("4m"))
			Pthread4m.logoutServer();
		else
			Pthreadirc.logoutServer();
	}
	
	public void handleUserInput(String inputText)
	{
		if (Type.equals("4m"))
			Pthread4m.handleUserInput(inputText);
		else
			Pthreadirc.handleUserInput(inputText);
	}

	public void sendToServer(String str)
	{
		if (Type.equals("4m"))
			Pthread4m.sendToServer(str);
		else
			Pthreadirc.sendToServer(str);
	}

	public void sendToClient(String str)
	{
		if (Type.equals("4m"))
			Pthread4m.sendToClient(str);
		else
			Pthreadirc.sendToClient(str);
	}

	public void closeConnection()
	{
		if (Type.equals("4m"))
			Pthread4m.closeConnection();
		else
			Pthreadirc.closeConnection();
	}
	
	public void changeGroup(String nickName)
	{
		if (Type.equals("4m"))
			Pthread4m.changeGroup(nickName);
		else
			Pthreadirc.changeGroup(nickName);
	}
	
	public void changeNickName(String nickName)
	{
		if (Type.equals("4m"))
			Pthread4m.changeNickName(nickName);
		else
			Pthreadirc.changeNickName(nickName);
	}
	
	public void handleConnectionClose()
	{
		if (Type.equals("4m"))
			Pthread4m.handleConnectionClose();
		else
			Pthreadirc.handleConnectionClose();
	}

}
