// Stand-in for a Windows registry library (at.jta): a failed registry operation.
package at.jta;

public class RegistryErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public RegistryErrorException(String message) {
		super(message);
	}
}
