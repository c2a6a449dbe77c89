/*
 * Stand-in for the Netscape browser's exception for a refused privilege request.
 */
package netscape.security;

public class ForbiddenTargetException extends RuntimeException {
}
