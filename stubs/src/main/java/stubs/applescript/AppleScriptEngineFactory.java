// Stand-in for the OS X AppleScript script engine factory: makes the engine that stands in for
// System Events login items.
package stubs.applescript;

import java.util.Collections;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

public class AppleScriptEngineFactory implements ScriptEngineFactory {
	public String getEngineName() {
		return "AppleScript";
	}

	public String getEngineVersion() {
		return "1.0";
	}

	public List<String> getExtensions() {
		return Collections.singletonList("scpt");
	}

	public List<String> getMimeTypes() {
		return Collections.emptyList();
	}

	public List<String> getNames() {
		return Collections.singletonList("AppleScript");
	}

	public String getLanguageName() {
		return "AppleScript";
	}

	public String getLanguageVersion() {
		return "1.0";
	}

	public Object getParameter(String key) {
		if (ScriptEngine.ENGINE.equals(key) || ScriptEngine.NAME.equals(key) || ScriptEngine.LANGUAGE.equals(key)) {
			return "AppleScript";
		}
		if (ScriptEngine.ENGINE_VERSION.equals(key) || ScriptEngine.LANGUAGE_VERSION.equals(key)) {
			return "1.0";
		}
		return null;
	}

	/**
	 * ScriptEngineFactory expects these three methods to return script text; this stub throws
	 * UnsupportedOperationException from each of them instead.
	 */
	public String getMethodCallSyntax(String obj, String m, String... args) {
		throw new UnsupportedOperationException("Only login item scripts are understood");
	}

	public String getOutputStatement(String toDisplay) {
		throw new UnsupportedOperationException("Only login item scripts are understood");
	}

	public String getProgram(String... statements) {
		throw new UnsupportedOperationException("Only login item scripts are understood");
	}

	public ScriptEngine getScriptEngine() {
		return new AppleScriptEngine(this);
	}
}
