// Stand-in for a Windows registry library (at.jta): an open registry key.
package at.jta;

public class Key {
	final int hive;
	final String path;

	Key(int hive, String path) {
		this.hive = hive;
		this.path = path;
	}
}
