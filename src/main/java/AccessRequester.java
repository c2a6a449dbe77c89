/*
 * Asks the Netscape privilege manager to enable the UniversalConnect privilege, printing the stack
 * trace when refused.
 */
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

public class AccessRequester {
 
   public static void enableSocket(){
     try {
       PrivilegeManager.enablePrivilege("UniversalConnect");
     }
     catch (ForbiddenTargetException e) {
       // A refusal is only printed, so the caller carries on without the privilege.
       e.printStackTrace();
     }
   }

}
