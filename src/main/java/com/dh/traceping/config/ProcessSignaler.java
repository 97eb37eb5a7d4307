/*
 * Finds running ping and ping6 processes by listing them with ps, then sends them a kill signal to
 * terminate, stop or continue them. Signalling happens on a new thread so the caller returns at
 * once. kill commands run one after another, 100 ms apart, each carrying a group of pids.
 * execCommand runs any command line and reports whether it exited with status zero.
 */
package com.dh.traceping.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * Class for sending signals to the running ping processes.
 */
public class ProcessSignaler {
	private static final String WHITESPACE_REGEX = "\\s+";

	private static final String KILL_CMD = "kill";
	private static final String SIGTERM = KILL_CMD +" -15";
	private static final String SIGSTOP = KILL_CMD +" -19";
	private static final String SIGCONT = KILL_CMD +" -18";
	
	public static void terminate(){
		signalAll(SIGTERM);
	}
	public static void pause() {
		signalAll(SIGSTOP);
	}
	public static void resume(){
		signalAll(SIGCONT);
	}
	
	private static void signalAll(final String command){
		new Thread(new Runnable(){
			@Override
			public void run() {
				String pings = listPingPids();
				// collectPids puts one space before most pids and three before every fourth, so
				// splitting on two spaces yields groups. For pids a to e, " a b c   d e" splits
				// into " a b c" and " d e", giving "kill -15 a b c" and "kill -15 d e". The
				// leading space of each group separates it from the signal option.
				String pids[] = pings.split("  ");
				for(String pid:pids){
					execCommand(command+pid);
					try {
						TimeUnit.MILLISECONDS.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	public static String listPingPids(){
		// Each collectPids call counts from zero and the results are joined with no separator, so
		// the first ping6 pids fall into the last ping group.
		return collectPids("ps ping") + collectPids("ps ping6");
	}

	public static boolean execCommand(String command){
		boolean result = false;
		Process p = null;
		try {
			System.out.println("Executing command: "+ command);
			// Runtime.exec(String) splits the line on whitespace, so each pid in a group becomes
			// its own kill argument.
			p = Runtime.getRuntime().exec(command);
			// Blocks until the command exits. It returns false for a non-zero exit, a failed start
			// or an interrupt.
			if(p.waitFor() == 0){
				result = true; //exit value 0 
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (p != null) {
				try {
					p.getInputStream().close();
				} catch (IOException e) {}
				try {
					p.getOutputStream().close();
				} catch (IOException e) {}
				try {
					p.getErrorStream().close();
				} catch (IOException e) {}
			}
		}
		return result;
	}
	
	private static String collectPids(String command){
		String result = "";
		StringBuilder pids = new StringBuilder();
		try {
			Process p = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 2048);
			String curLine;
			int valuesParsed = 0;
			while ((curLine = reader.readLine()) != null) {
					// Takes the second whitespace-separated column as the pid, and the header row,
					// which has "PID" there, is skipped.
					String pid = curLine.split(WHITESPACE_REGEX)[1];
					if(!pid.equals("PID")){ //ignore first line "PID"
						valuesParsed++;
						// The wider gap before every fourth id is what signalAll splits on, so the
						// first group holds three pids and later groups hold four.
						if(valuesParsed%4 == 0){//every 4th id
							pids.append("   ");
						}else{
							pids.append(' ');
						}//end of else
						pids.append(pid);
					}
			}//end of while
			reader.close();
			result = pids.toString();
			if (p != null) {
				try {
					p.getInputStream().close();
				} catch (IOException e) {}
				try {
					p.getOutputStream().close();
				} catch (IOException e) {}
				try {
					p.getErrorStream().close();
				} catch (IOException e) {}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns "" when ps cannot be started.
		return result;
	}


	
}
