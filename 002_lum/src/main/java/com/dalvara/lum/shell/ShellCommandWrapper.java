/*
 * Runs system tools as child processes: lsof to list open files, kill to signal a process, and
 * chflags to clear the user-immutable flag on files. The first two can go through
 * PrivilegedRuntime to run with elevated rights, or through the plain Java Runtime. The methods
 * are static and share only the encoding constant.
 */
package com.dalvara.lum.shell;

import com.dalvara.lum.error.PrivilegedRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.evbelia.macosx.PrivilegedRuntime;

public class ShellCommandWrapper {

    private static final String ENCODING = "UTF-8";

    
	public static String getListOfOpenFiles(boolean privileged) throws IOException, PrivilegedRuntimeException, InterruptedException {
		InputStreamReader r = null;

		try {
			// env sets LANG so lsof writes UTF-8. -F asks for field output with command, PID,
			// type, login and name fields; +c0 keeps command names at full length; +fg adds file
			// flags.
			String[] cmdArray = { "/usr/bin/env", "LANG=" + ENCODING, "/usr/sbin/lsof", "+fg", "-FcptLn", "+c0" };						
			Process process = null;				
			if (privileged) {
				try {
					// Load failures of the elevated runtime (a missing native library or class)
					// and its I/O errors all become PrivilegedRuntimeException, so a caller can
					// tell them apart from a failed read.
					process = PrivilegedRuntime.getRuntime().exec(cmdArray);
				} catch (UnsatisfiedLinkError e) {
					throw new PrivilegedRuntimeException(e.getMessage());
				} catch (NoClassDefFoundError e) {
					throw new PrivilegedRuntimeException(e.getMessage());
				} catch (IOException e) {
					throw new PrivilegedRuntimeException(e.getMessage());
				}				
			} else {
				process = Runtime.getRuntime().exec(cmdArray);
			}			
			// Standard error is drained on its own thread, so lsof's warnings cannot fill that pipe
			// and block the child.
			final InputStream errorStream = process.getErrorStream();
			new Thread(new Runnable() {
				public void run() {
					try {
						byte[] ignored = new byte[1024];
						while (errorStream.read(ignored) != -1) {
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
			r = new InputStreamReader(process.getInputStream(), ENCODING);
			StringBuilder input = new StringBuilder();
			int n = 0;
			char[] buffer = new char[1024];
			// Standard output is read to its end before waitFor; waiting first could stall once
			// lsof fills the pipe.
			while ((n = r.read(buffer)) != -1) {
				input.append(buffer, 0, n);
			}
			// The exit status is ignored; the caller gets whatever text was read.
			process.waitFor();
			return input.toString();
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
    public enum TerminationMode {TERMINATE, KILL};
	/**
	 * Sends SIGTERM for TERMINATE and SIGKILL otherwise, e.g. TERMINATE with id 512 runs
	 * "/bin/kill -TERM 512", and returns kill's exit status, which is 0 on success.
	 */
	public static int terminateProcess(int id, TerminationMode mode, boolean privileged) throws IOException, InterruptedException {
		String killArgument = "-KILL";

		if (mode == TerminationMode.TERMINATE) {
			killArgument = "-TERM";
		}
		
		Process process;
		if (privileged) {
			process = PrivilegedRuntime.getRuntime().exec(new String[] {"/bin/kill", killArgument, String.valueOf(id)});
		} else {
			process = Runtime.getRuntime().exec(new String[] {"/bin/kill", killArgument, String.valueOf(id)});
		}
		
		return process.waitFor();
	}	
	
	/**
	 * Receives progress as a percentage from 0 to 100.
	 */
	public interface ProgressUpdater {
		public void updateCurrentProgress(int progress);
	}	
	
	public static void unlockFiles(final List<String> files, final ProgressUpdater progressUpdater) throws InterruptedException, IOException {
		
		try {
			for (int i = 0; i < files.size(); i++) {
				
				// Each file is unlocked by its own chflags run, one after another; the environment
				// holds only LANG and the working directory is inherited.
				Process unlockProcess = Runtime.getRuntime().exec(new String[] {"chflags", "nouchg", new String(files.get(i).getBytes(ENCODING))}, new String[] {"LANG=" + ENCODING} , null);
				unlockProcess.waitFor();
				
				// Progress is reported for every 50th file and the last one. With 200 files, i is
				// 0, 50, 100, 150 and 199, giving 0, 25, 50, 75 and 99.
				if ((i % 50 == 0 || i == files.size()-1) && progressUpdater != null) {
					progressUpdater.updateCurrentProgress((int)(((float) i / files.size() * 100.0)));
				}
			}
		} finally {
			// 100 is always sent at the end, even when a run fails or is interrupted.
			if (progressUpdater != null) {
				progressUpdater.updateCurrentProgress(100);
			}
		}
	}

	
}
