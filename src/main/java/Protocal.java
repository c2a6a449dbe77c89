/*-- Interface class - Abstract the protocal used in communiacation ---------*/

public interface Protocal
{
	//-- Abstract Method 

	void loginServer();
	/**
	 * Each call acts on the current server connection.
	 */
	void logoutServer();
	void handleUserInput(String inputText);
	void sendToServer( String str);
	void sendToClient(String str);
	void closeConnection();
	void changeGroup(String groupName);
	void changeNickName(String nickName);
	void handleConnectionClose();

}
