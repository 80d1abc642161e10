// Stand-in for the OS X AppleScript script engine: understands only the System Events login item
// scripts (make, delete, get properties), with the login items kept in ~/.login-items, so that
// they last from run to run as on OS X.
package stubs.applescript;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Properties;

import javax.script.AbstractScriptEngine;
import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

/**
 * Every eval reloads ~/.login-items, matches the whole script against the three fixed texts, and
 * rewrites the file after a make or delete, all under the LOGIN_ITEMS monitor; a make whose name
 * is already there replaces its path.
 */
public class AppleScriptEngine extends AbstractScriptEngine {
	private static final String MAKE = "tell application \"System Events\" to make login item at end with properties {path:";
	private static final String MAKE_END = ", hidden:false}";
	private static final String DELETE = "tell application \"System Events\" to delete login item ";
	private static final String GET = "tell application \"System Events\" to get properties of login item ";

	// login item name -> path
	private static final File LOGIN_ITEMS = new File(System.getProperty("user.home"), ".login-items");

	private final ScriptEngineFactory factory;

	public AppleScriptEngine(ScriptEngineFactory factory) {
		this.factory = factory;
	}

	public Object eval(String script, ScriptContext context) throws ScriptException {
		synchronized (LOGIN_ITEMS) {
			Properties loginItems = load();
			if (script.startsWith(MAKE)) {
				int[] end = new int[1];
				String path = literal(script, MAKE.length(), end);
				// Any other ending, such as hidden:true or extra spaces, is refused here, though
				// System Events would accept it.
				if (!script.substring(end[0]).equals(MAKE_END)) {
					throw new ScriptException("Not understood: " + script);
				}
				String name = path.substring(path.lastIndexOf('/') + 1);
				if (name.endsWith(".app")) {
					name = name.substring(0, name.length() - 4);
				}
				loginItems.setProperty(name, path);
				store(loginItems);
				return describe(name, path);
			}
			if (script.startsWith(DELETE)) {
				String name = name(script, DELETE.length());
				if (loginItems.remove(name) == null) {
					throw new ScriptException("Can't get login item \"" + name + "\".");
				}
				store(loginItems);
				return "";
			}
			if (script.startsWith(GET)) {
				String name = name(script, GET.length());
				String path = loginItems.getProperty(name);
				if (path == null) {
					throw new ScriptException("Can't get login item \"" + name + "\".");
				}
				return describe(name, path);
			}
		}
		throw new ScriptException("Not understood: " + script);
	}

	public Object eval(Reader reader, ScriptContext context) throws ScriptException {
		StringBuilder script = new StringBuilder();
		char[] buffer = new char[4096];
		try {
			int n;
			while ((n = reader.read(buffer)) != -1) {
				script.append(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new ScriptException(e);
		}
		return eval(script.toString(), context);
	}

	private static Properties load() throws ScriptException {
		Properties loginItems = new Properties();
		if (LOGIN_ITEMS.exists()) {
			try {
				InputStream in = new FileInputStream(LOGIN_ITEMS);
				try {
					loginItems.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new ScriptException(e);
			}
		}
		return loginItems;
	}

	private static void store(Properties loginItems) throws ScriptException {
		try {
			OutputStream out = new FileOutputStream(LOGIN_ITEMS);
			try {
				loginItems.store(out, "System Events login items: name=path");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new ScriptException(e);
		}
	}

	public Bindings createBindings() {
		return new SimpleBindings();
	}

	public ScriptEngineFactory getFactory() {
		return factory;
	}

	// A string literal that ends the script.
	private static String name(String script, int start) throws ScriptException {
		int[] end = new int[1];
		String name = literal(script, start, end);
		if (end[0] != script.length()) {
			throw new ScriptException("Not understood: " + script);
		}
		return name;
	}

	// The AppleScript string literal at start; end[0] is set to the index after its closing quote.
	private static String literal(String script, int start, int[] end) throws ScriptException {
		if (start >= script.length() || script.charAt(start) != '"') {
			throw new ScriptException("Expected a string at " + start + ": " + script);
		}
		StringBuilder text = new StringBuilder();
		for (int i = start + 1; i < script.length(); i++) {
			char c = script.charAt(i);
			if (c == '"') {
				end[0] = i + 1;
				return text.toString();
			}
			if (c == '\\' && i + 1 < script.length()) {
				char escaped = script.charAt(++i);
				// AppleScript also accepts \n, \t and \r in a string literal; this stub refuses
				// them with a ScriptException.
				if (escaped != '"' && escaped != '\\' && escaped != '\'') {
					throw new ScriptException("Unknown escape \\" + escaped + ": " + script);
				}
				c = escaped;
			}
			text.append(c);
		}
		throw new ScriptException("Unterminated string: " + script);
	}

	private static String describe(String name, String path) {
		return "{'pnam':" + quote(name) + ", 'ppth':" + quote(path) + ", 'hidn':false}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
