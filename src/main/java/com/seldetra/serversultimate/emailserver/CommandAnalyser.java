/*
 * Splits a text line into a command word and its arguments on single spaces, and extracts the text
 * between two delimiter characters.
 */
package com.seldetra.serversultimate.emailserver;

import com.seldetra.serversultimate.emailserver.debug.DebugInfo;

import java.util.ArrayList;
import java.util.List;

public class CommandAnalyser {

	private final static boolean DEBUG = false;

	public List<String> getArguments(String aLine) {
		List<String> arguments = new ArrayList<String>();
		String trimmedLine = aLine;
		// The line is split as given on single spaces, so "USER  bob" yields the tokens "USER", ""
		// and "bob", and getArguments returns ["", "bob"].
		String[] tokens = trimmedLine.split(" ");
		int count = 0;
		for (String token : tokens) {
			DebugInfo.print(DEBUG, "Message No." + count + ": " + token + " Length: " + token.length());
			if (count != 0) {
				arguments.add(token);
			}
			++count;
		}
		return arguments;
	}

	public String getCommand(String aLine) {
		String trimmedLine = aLine;
		String[] tokens = trimmedLine.split(" ");
		// An empty line splits to one empty token, so the command returned is "".
		DebugInfo.print(DEBUG, "Command: " + tokens[0] + " Length: " + tokens[0].length());
		return tokens[0];
	}

	/**
	 * Returns the characters after the first begin char up to the next end char. For "MAIL
	 * FROM:<a@b>" with '<' and '>' the result is "a@b". It is "" when begin never occurs, and the
	 * rest of the line when end never follows.
	 */
	public String getSubstring(String aLine, char begin, char end) {
		String subString = "";

		int count = 0;
		boolean skip = false;
		for (char ch : aLine.toCharArray()) {
			DebugInfo.print(DEBUG, "ch: " + ch + " count: " + count);
			if (skip) {
				if (ch == end) {
					break;
				}
				subString += ch;
			}
			if (ch == begin) {
				if (!skip) {
					skip = true;
				}
			}
			++count;
		}
		DebugInfo.print(DEBUG, "Substring: " + subString);
		return subString;
	}
}
