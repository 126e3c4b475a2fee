/*
 * Turns a console line into a management command. The line is split into a command word and
 * arguments, and the word is matched without regard to case. The arguments are checked, then a
 * command object is built and executed to produce the output lines. Server-level commands get the
 * shared server manager, and user commands get the user account manager taken from it once at
 * construction. A known command whose arguments fail the checks falls through the remaining tests
 * and gets the same reply as an unrecognised word.
 */
package com.seldetra.serversultimate.emailserver.management;

import com.seldetra.serversultimate.emailserver.CommandAnalyser;
import com.seldetra.serversultimate.emailserver.management.commands.AddDNS;
import com.seldetra.serversultimate.emailserver.management.commands.AddUser;
import com.seldetra.serversultimate.emailserver.management.commands.ChangePOP3Port;
import com.seldetra.serversultimate.emailserver.management.commands.ChangeSMTPPort;
import com.seldetra.serversultimate.emailserver.management.commands.ChangeUserPass;
import com.seldetra.serversultimate.emailserver.management.commands.DefaultPOP3Port;
import com.seldetra.serversultimate.emailserver.management.commands.DefaultSMTPPort;
import com.seldetra.serversultimate.emailserver.management.commands.EnableAllUsers;
import com.seldetra.serversultimate.emailserver.management.commands.EnableUser;
import com.seldetra.serversultimate.emailserver.management.commands.ModifyDNS;
import com.seldetra.serversultimate.emailserver.management.commands.Quit;
import com.seldetra.serversultimate.emailserver.management.commands.RemoveAllUsers;
import com.seldetra.serversultimate.emailserver.management.commands.RemoveDNS;
import com.seldetra.serversultimate.emailserver.management.commands.RemoveUser;
import com.seldetra.serversultimate.emailserver.management.commands.Restart;
import com.seldetra.serversultimate.emailserver.management.commands.ServerPorts;
import com.seldetra.serversultimate.emailserver.management.commands.Shutdown;
import com.seldetra.serversultimate.emailserver.management.commands.Start;
import com.seldetra.serversultimate.emailserver.management.commands.SuspendAllUsers;
import com.seldetra.serversultimate.emailserver.management.commands.SuspendUser;
import com.seldetra.serversultimate.emailserver.management.commands.UserList;
import com.seldetra.serversultimate.emailserver.management.user_account.UserAccountManager;

import java.util.ArrayList;
import java.util.List;

public class UserCommandProcesssor {
	private UserAccountManager ua_manager;
	private EmailServerManager em_manager;

	/**
	 * The user account manager is taken from the server manager once, here, and reused for every
	 * command.
	 */
	public UserCommandProcesssor(EmailServerManager em_manager) {
		this.em_manager = em_manager;
		this.ua_manager = this.em_manager.getUserAccountManager();
	}

	/**
	 * True for anything Integer.parseInt accepts: "2525" and "-1" pass, while "25a", "" and
	 * "99999999999" (beyond int range) fail. No port-range check is made.
	 */
	private boolean isNumber(String number) {
		try {
			Integer.parseInt(number);
			return true;
		} catch(NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Called only after isNumber has succeeded, so this parse does not throw.
	 */
	private int toInteger(String number) {
		return Integer.parseInt(number);
	}
	/**
	 * Returns the output of the process as a List of Strings
     * @param input - user input
	 */
	public List<String> process(String input) {
		// A new analyser for each line; the rule that splits the command word from its arguments
		// is entirely its own.
		CommandAnalyser ca = new CommandAnalyser();
		String cmd = ca.getCommand(input);
		List<String> arg = ca.getArguments(input);
		return process(cmd, arg);
	}


	/** 
     * Process a command from the user and returns the output of the process as a List of Strings.
     * @param command - the command
     * @param argument - arguments of the command
    */
	private List<String> process(String command, List<String> argument) {

		/* Start EmailServer */
		if(command.equalsIgnoreCase("Start")) {
			// Start, Shutdown and Restart act on the running servers only through the shared
			// manager.
			Start start = new Start(em_manager);
			return start.execute();
		}

		/* Provide User List */
		if(command.equalsIgnoreCase("UserList")) {
			UserList user_list = new UserList(ua_manager);
			return user_list.execute();
		}

		/* Change POP3 Port */
		if(command.equalsIgnoreCase("ChangePOP3Port")) {
			// Needs exactly one numeric argument; any other form falls through to the
			// unknown-command reply.
			if(argument.size() == 1) {
				String port_number = argument.get(0);
				if(isNumber(port_number)) {
					int port_number_integer = toInteger(port_number);
					ChangePOP3Port change_pop3_port = new ChangePOP3Port(port_number_integer);
					return change_pop3_port.execute();
				}
			}
		}

		/* Change SMTP Port */
		if(command.equalsIgnoreCase("ChangeSMTPPort")) {
			if(argument.size() == 1) {
				String port_number = argument.get(0);
				if(isNumber(port_number)) {
					int port_number_integer = toInteger(port_number);
					ChangeSMTPPort change_smtp_port = new ChangeSMTPPort(port_number_integer);
					return change_smtp_port.execute();
				}
			}
		}

		/* Get Server Port */
		if(command.equalsIgnoreCase("ServerPorts")) {
			// ServerPorts is built with the manager, unlike the port-change commands, which get
			// only the number.
			ServerPorts server_ports = new ServerPorts(em_manager);
			return server_ports.execute();
		}

		/* Set POP3 default port */
		if(command.equalsIgnoreCase("DefaultPOP3Port")) {
			// No arguments are read here, so any that are given are ignored; the same holds for
			// the other commands built without arguments.
			DefaultPOP3Port dft_pop3_port = new DefaultPOP3Port();
			return dft_pop3_port.execute();
		}

		/* Set SMTP default port */
		if(command.equalsIgnoreCase("DefaultSMTPPort")) {
			DefaultSMTPPort dft_smtp_port = new DefaultSMTPPort();
			return dft_smtp_port.execute();
		}

		/* Modify a DNS server address */
		if(command.equalsIgnoreCase("ModifyDNS")) {
			// Needs two arguments, the old address first and the new one second.
			if(argument.size() == 2) {
				String old_dns_addr = argument.get(0);
				String new_dns_addr = argument.get(1);
				// Only blank values are rejected here; the addresses are not otherwise checked.
				if(!old_dns_addr.equals("") && !new_dns_addr.equals("")) {
					ModifyDNS mdns = new ModifyDNS(old_dns_addr, new_dns_addr);
					return mdns.execute();
				}
			}
		}

		/* Add a DNS server address */
		if(command.equalsIgnoreCase("AddDNS")) {
			if(argument.size() == 1) {
				String dns_addr = argument.get(0);
				if(!dns_addr.equals("")) {
					AddDNS adns = new AddDNS(dns_addr);
					return adns.execute();
				}
			}
		}

		/* Remove a DNS server address */
		if(command.equalsIgnoreCase("RemoveDNS")) {
			if(argument.size() == 1) {
				String dns_addr = argument.get(0);
				if(!dns_addr.equals("")) {
					RemoveDNS rdns = new RemoveDNS(dns_addr);
					return rdns.execute();
				}
			}
		}

		/* Remove all Users */
		if(command.equalsIgnoreCase("RemoveAllUsers")) {
			// Runs with no argument and no confirmation step in this method.
			RemoveAllUsers rmv_all = new RemoveAllUsers(ua_manager);
			return rmv_all.execute();
		}

		/* Shutdown */
		if(command.equalsIgnoreCase("Shutdown")) {
			Shutdown shutdown = new Shutdown(em_manager);
			return shutdown.execute();
		}

		/* Restart */
		if(command.equalsIgnoreCase("Restart")) {
			Restart rs = new Restart(em_manager);
			return rs.execute();
		}

		/* Enable all users */
		if(command.equalsIgnoreCase("EnableAllUsers")) {
			EnableAllUsers enable_user = new EnableAllUsers(ua_manager);
			return enable_user.execute();
		}

		/* Suspend all users */
		if(command.equalsIgnoreCase("SuspendAllUsers")) {
			SuspendAllUsers suspend_user = new SuspendAllUsers(ua_manager);
			return suspend_user.execute();
		}

		/* Enable a specified user */
		if(command.equalsIgnoreCase("EnableUser")) {
			// The single-user commands share one shape: exactly one non-empty name, or fall
			// through.
			if(argument.size() == 1) {
				String user_name = argument.get(0);
				if(!user_name.equals("")) {
					EnableUser enable_user = new EnableUser(ua_manager, user_name);
					return enable_user.execute();
				}
			}
		}

		/* Remove a specified user */
		if(command.equalsIgnoreCase("RemoveUser")) {
			if(argument.size() == 1) {
				String user_name = argument.get(0);
				if(!user_name.equals("")) {
					RemoveUser rmv_user = new RemoveUser(ua_manager, user_name);
					return rmv_user.execute();
				}
			}
		}

		/* Suspend a specified user */
		if(command.equalsIgnoreCase("SuspendUser")) {
			if(argument.size() == 1) {
				String user_name = argument.get(0);
				if(!user_name.equals("")) {
					SuspendUser suspend_user = new SuspendUser(ua_manager, user_name);
					return suspend_user.execute();
				}
			}
		}

		/* Add a user */
		if(command.equalsIgnoreCase("AddUser")) {
			// Name first, then password; both must be non-empty. ChangeUserPass below applies the
			// same checks.
			if(argument.size() == 2) {
				String user_name = argument.get(0);
				String user_pass = argument.get(1);
				if(!user_name.equals("") && !user_pass.equals("")) {
					AddUser add_user = new AddUser(ua_manager, user_name, user_pass);
					return add_user.execute();
				}
			}
		}

		/* Change password of a user */
		if(command.equalsIgnoreCase("ChangeUserPass")) {
			if(argument.size() == 2) {
				String user_name = argument.get(0);
				String user_pass = argument.get(1);
				if(!user_name.equals("") && !user_pass.equals("")) {
					ChangeUserPass change_pass = new ChangeUserPass(ua_manager, user_name, user_pass);
					return change_pass.execute();
				}
			}
		}

		/* Quit the terminal */
		if(command.equalsIgnoreCase("Quit")) {
			// The terminal prints the lines returned here and exits the JVM when one of them is
			// "QUIT!".
			Quit qt = new Quit();
			return qt.execute();
		}

		// To return UNKNOWN COMMAND
		List<String> r = new ArrayList<String>();
		// For example, "AddUser x" with a single argument skips the AddUser branch and ends here.
		r.add("Unknown command. Try again.");
		return r;
	}
}
