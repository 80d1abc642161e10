// Stand-in for a Windows registry library (at.jta.Regor): registry keys and their values are kept in
// memory for the life of the JVM.
package at.jta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Regor {
	public static final int HKEY_CURRENT_USER = 0x80000001;

	// hive + path -> value name -> value
	private static final Map<String, Map<String, String>> keys = new HashMap<String, Map<String, String>>();

	public Regor() {
	}

	public Key openKey(int hive, String path) throws RegistryErrorException {
		synchronized (keys) {
			values(new Key(hive, path), true);
		}
		return new Key(hive, path);
	}

	public void saveValue(Key key, String name, String value) throws RegistryErrorException {
		synchronized (keys) {
			values(key, false).put(name, value);
		}
	}

	public void deleteEntry(Key key, String name) throws RegistryErrorException {
		synchronized (keys) {
			Map<String, String> values = values(key, false);
			if (!values.containsKey(name)) {
				throw new RegistryErrorException("No value " + name + " in " + key.path);
			}
			values.remove(name);
		}
	}

	public List<String> listValueNames(Key key) throws RegistryErrorException {
		synchronized (keys) {
			return new ArrayList<String>(values(key, false).keySet());
		}
	}

	public void closeKey(Key key) throws RegistryErrorException {
		// Nothing is held open in memory.
	}

	private static Map<String, String> values(Key key, boolean create) throws RegistryErrorException {
		String id = key.hive + "\\" + key.path;
		Map<String, String> values = keys.get(id);
		if (values == null) {
			if (!create) {
				throw new RegistryErrorException("No key " + key.path);
			}
			values = new LinkedHashMap<String, String>();
			keys.put(id, values);
		}
		return values;
	}
}
