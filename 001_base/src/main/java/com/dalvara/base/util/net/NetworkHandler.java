package com.dalvara.base.util.net;

import com.dalvara.base.Starter;
import com.dalvara.base.constants.AppConstants;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.UUID;
import java.util.prefs.Preferences;

/**
 * Talks to the update and feedback service. Its address is AppConstants.SERVER_URL unless the
 * system property "com.dalvara.base.util.net.NetworkHandler.serverUrl" names another.
 */
public class NetworkHandler {

	private static final String ENCODING = "UTF-8";

	private static final String ANONYMOUS_KEY = "anonymousKey";

	/**
	 * The service's answer to a feedback post.
	 */
	public static class Result {

		private final int resultCode;
		private final String resultDescription;

		public Result(int resultCode, String resultDescription) {
			this.resultCode = resultCode;
			this.resultDescription = resultDescription;
		}

		/**
		 * @return 0 when the service accepted the request
		 */
		public int getResultCode() {
			return resultCode;
		}

		public String getResultDescription() {
			return resultDescription;
		}
	}

	private static String getServerUrl() {
		return System.getProperty(NetworkHandler.class.getName() + ".serverUrl", AppConstants.SERVER_URL);
	}

	/**
	 * Posts the feedback for the given article.
	 * 
	 * @param submitKey
	 *            whether the anonymous key goes with the feedback
	 */
	public static Result postFeedback(int article, String name, String email, String website, String comment,
			boolean submitKey) throws IOException {
		String form = "article=" + article + "&name=" + encode(name) + "&email=" + encode(email) + "&website="
				+ encode(website) + "&comment=" + encode(comment) + keyParameter(submitKey);
		HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl() + "/feedback").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(form.getBytes(ENCODING));
		} finally {
			out.close();
		}
		Properties answer = read(connection);
		try {
			return new Result(Integer.parseInt(answer.getProperty("code")), answer.getProperty("description"));
		} catch (NumberFormatException e) {
			throw new IOException("Unexpected answer of the feedback service: " + answer);
		}
	}

	/**
	 * Asks the service for the latest version of this application.
	 * 
	 * @return the answer with the latest "version" and its download "url"
	 */
	public static Properties requestUpdateInformation(boolean submitKey) throws IOException {
		String query = "application=" + encode(Starter.getApplication().getApplicationName()) + "&version="
				+ Starter.getApplication().getApplicationVersion() + keyParameter(submitKey);
		Properties answer = read((HttpURLConnection) new URL(getServerUrl() + "/update?" + query).openConnection());
		if (answer.getProperty("version") == null) {
			throw new IOException("Unexpected answer of the update service: " + answer);
		}
		return answer;
	}

	/**
	 * Returns the anonymous key: a random id made once and kept in the global preferences.
	 */
	private static String getAnonymousKey() {
		Preferences preferences = Starter.getApplication().getGlobalPreferences();
		String key = preferences.get(ANONYMOUS_KEY, null);
		if (key == null) {
			key = UUID.randomUUID().toString();
			preferences.put(ANONYMOUS_KEY, key);
		}
		return key;
	}

	private static String keyParameter(boolean submitKey) throws IOException {
		return submitKey ? "&key=" + encode(getAnonymousKey()) : "";
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value == null ? "" : value, ENCODING);
	}

	private static Properties read(HttpURLConnection connection) throws IOException {
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("The service answered " + connection.getResponseCode());
		}
		Reader reader = new InputStreamReader(connection.getInputStream(), ENCODING);
		try {
			Properties answer = new Properties();
			answer.load(reader);
			return answer;
		} finally {
			reader.close();
		}
	}
}
