/*
 * Stand-in for the Netscape browser's privilege manager, which only that browser's VM provides.
 * Outside it there is no privilege to ask for, so every request is granted by doing nothing.
 */
package netscape.security;

public class PrivilegeManager {

    /**
     * Never throws here, unlike Netscape's, which throws ForbiddenTargetException when a request
     * is refused.
     */
    public static void enablePrivilege(String target) {
    }
}
