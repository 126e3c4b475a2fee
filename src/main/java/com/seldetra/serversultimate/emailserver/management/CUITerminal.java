/*
 * Runs the management console on its own thread. It prompts, reads lines from standard input,
 * hands each one to a user command processor bound to the server manager, and prints every
 * returned line. The loop ends when input runs out or when stopCUITerminal sets the flag before
 * the next prompt. An output line of "QUIT!" exits the whole JVM.
 */
package com.seldetra.serversultimate.emailserver.management;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

public class CUITerminal extends Thread {

	private boolean stop;
	private UserCommandProcesssor uc_processor;

	public CUITerminal(EmailServerManager em_manager) {
		System.out.println("*** Welcome ***");
		uc_processor = new UserCommandProcesssor(em_manager);
		stop = false;
	}

	@Override
	public void run() {
		// one reader for the whole input, so lines it has read ahead are not lost
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String s;
		while(!stop) {
			List<String> out;
			try {
				System.out.print("User input: ");
				s = br.readLine();
				// the input has ended
				if(s == null)
					break;
				out = uc_processor.process(s);
				if(out != null) {
					for(String o: out) {
						System.out.println(o);
						if(o.equals("QUIT!")) {
							stop = true;
							System.exit(0);
						}
					}
				}
			} catch(Exception e) {}
		}
	}

	public void stopCUITerminal() {
		stop = true;
	}
}
