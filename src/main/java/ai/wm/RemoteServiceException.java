/*
 * Checked exception carrying only a message, thrown when a remote service call fails.
 */
package ai.wm;

public class RemoteServiceException extends Exception {

	public RemoteServiceException(String s){
		super(s) ;
	}
}
