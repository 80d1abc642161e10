// Stand-in for OS X admin authorization (org.evbelia.macosx.PrivilegedRuntime): the answer the user
// would give in the password dialog comes from the system property
// "org.evbelia.macosx.PrivilegedRuntime.authorized" (default "true").
package org.evbelia.macosx;

import java.io.IOException;

public class PrivilegedRuntime {
	private static final PrivilegedRuntime runtime = new PrivilegedRuntime();

	private PrivilegedRuntime() {
	}

	public static PrivilegedRuntime getRuntime() {
		return runtime;
	}

	public Process exec(String[] cmdarray) throws IOException {
		if ("false".equals(System.getProperty("org.evbelia.macosx.PrivilegedRuntime.authorized", "true"))) {
			throw new IOException("Authorization refused");
		}
		return Runtime.getRuntime().exec(cmdarray);
	}
}
