/*
 * Runs an rsync daemon for one saved server entry and keeps what is needed to kill it later. start
 * launches a worker thread that picks the port, prepares the helper tools and the rsync binary,
 * and writes a config file. It then builds the daemon command line and hands it to runCommands,
 * and idles until running turns false. runCommands feeds the command to sh or su, calls findPid to
 * turn the daemon's PID into killCommand, and relays process output to the logger. stop clears
 * running and runs killCommand; running and killCommand are volatile because the caller, the
 * server thread and the command thread all read or write them.
 */
package com.seldetra.serversultimate.packa;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.seldetra.serversultimate.R;
import com.seldetra.serversultimate.library.dataserializable.DataOther;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersOther;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersUsers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;
import com.seldetra.serversultimate.library.dataserializable.DataStatic;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class RsyncServer {

	/**
	 * Cleared by stop and polled by every loop and checkpoint in the worker threads, so setting it
	 * false is the only signal that tells those threads to finish.
	 */
	public volatile boolean running = false;
	public DataSaveSettings settings;
	public DataSaveServers serverData;
	public Context context;
	public LogBroadcaster logger;
	public ServerNetworkManager networkManager;
	
	String threadTag = "ClassThreadRsync";
	Thread serverThread;
	Thread commandThread;
	/**
	 * execPath is prefixed to the kill and ps commands and stays empty until start's thread fills
	 * it from prepareBusyboxTool, so a stop issued before that runs the bare command names.
	 */
	String execPath = "", execFilename;
	String dataDir = "", serverDir = "";
	boolean useRoot = false;
	/**
	 * Empty means this run's PID is not known yet; findPid sets it to "kill <pid>", and
	 * runCommands or stop fall back to "killall rsync".
	 */
	volatile String killCommand = "";
	String pid = "";
	/**
	 * Stays 8733 until start's thread picks the forwarding or normal port; restart probes it and
	 * findPid matches it against ps lines.
	 */
	int port = 8733;
	
	public RsyncServer(Context context, DataSaveSettings settings, DataSaveServers serverData) {
		this.context = context;
		this.serverData = serverData;
		this.settings = settings;
		logger = new LogBroadcaster(this.context, this.settings, this.serverData, threadTag);
		networkManager = new ServerNetworkManager(this.context, this.settings, this.serverData, logger);
		
		// The short id replaces the full one only when it has at least two characters, e.g. short
		// id "ab" gives servers/ab/, while a null or one-character short id keeps the full unique
		// id.
		String prepTemp = serverData.general_uniqueid;
		if (serverData.general_uniqueid_short != null && serverData.general_uniqueid_short.length()>=2)
			prepTemp = serverData.general_uniqueid_short;
		
		// The parent of the app's files directory plus rsync/, so the binary that start restores
		// sits at dataDir+"rsync" and each server gets its own subfolder under servers/.
		dataDir = this.context.getFilesDir().getParent()+"/rsync/";
		serverDir = dataDir+"servers/"+prepTemp+"/";
		useRoot = serverData.general_useroot;
	}
	
	/**
	 * Used by both worker threads when an exception ends them; stop runs first, then the error is
	 * reported through logErrorStop.
	 */
	public void stopWithError(String stop_message, String disp_message) {
		stop();
		logger.logErrorStop(stop_message, disp_message);
	}
	
	public boolean isRunning() {
		return running;
	}

	
	
	/**
	 * Builds the daemon config from serverData's users and modules into serverDir and returns its
	 * path. uid/gid is root when useRoot is set, otherwise the app's own uid. Global users go into
	 * the secrets file and the global auth users line, while per-module logins go into the secrets
	 * file and only that module's auth users line.
	 */
	public String generateConfig() throws Exception {
		logger.logUpdate("Creating configuration file.", null);
		String run_as = "";
		if (useRoot) {
			run_as = "root";
		} else {
			run_as = "-2";
			try {
				// Any failure looking up the package leaves run_as at "-2".
				run_as = ""+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.uid;
			} catch (Exception e) { }
	    }
		
		String loginsok = "";
		String loginsall = "";
		// Each global user adds a "name:password" line for the secrets file and a "name, " entry
		// whose trailing comma and space are cut off at the replace step below.
		for (DataSaveServersUsers loginsCorrect : serverData.general_data_users) {
			loginsall += loginsCorrect.general_username+":"+loginsCorrect.general_password+"\n";
			loginsok += loginsCorrect.general_username+", ";
		}
		
		String conf = "";
		conf += "## WARNING\n";
		conf += "## Be careful when you edit this file.\n";
		conf += "## When you have set a wrong configuration file the server will produce errors.\n";
		conf += "## Make sure you backup this configuration file before you edit it.\n";
		conf += "##\n";
		conf += "## Sample Software Studio\n";
		conf += "## --------------------------------------------------------------\n";
		conf += "\n";
		conf += "\n";
		conf += "\n";

		conf += "max connections = "+serverData.general_backlog+"\n";
		conf += "uid = "+run_as+"\n";
		conf += "gid = "+run_as+"\n";
		// Without root the daemon cannot set real ownership, so fake super makes rsync keep
		// privileged attributes in extended attributes instead.
		if (!useRoot)
			conf += "fake super = yes\n";
		conf += "\n";
		
		conf += "\n";

		conf += "lock file = "+serverDir+"rsync_lock\n";
		conf += "log file = "+serverDir+"rsync_log.log\n";
		conf += "pid file = "+serverDir+"rsync_pid\n";
		conf += "strict modes = false\n";

		conf += "\n";
		conf += "\n";
		
		// These global lines come before any module section, so they act as the defaults for every
		// module that sets no auth users of its own.
		if (!loginsok.equals("")) {
			// placeholder, replaced once all logins are known
			conf += "auth users = %generaluserssimple%\n";
			conf += "secrets file = "+serverDir+"rsynclogins.secrets\n";
			conf += "\n";
			conf += "\n";
		}
		
		// One section per module; a max connections or timeout of 0 omits the line, leaving the
		// global or rsync default in force.
		for (DataSaveServersOther entryData : serverData.general_data_other) {
			
			conf += "["+entryData.general_name+"]\n";
			conf += "path = "+entryData.general_path+"\n";
			conf += "comment = "+entryData.general_comment+"\n";
			if (entryData.general_maxconnections!=0)
				conf += "max connections = "+entryData.general_maxconnections+"\n";
			if (entryData.general_timeout1!=0)
				conf += "timeout = "+entryData.general_timeout1+"\n";
			if (entryData.general_allowlisting)
				conf += "list = yes\n";
			else
				conf += "list = no\n";
			if (entryData.general_readonly)
				conf += "read only = yes\n";
			else
				conf += "read only = no\n";
			
			// Entries are split on ";" and then ":", e.g. "ann:pw1;bob" keeps ann with password
			// pw1 and skips "bob" since it has no colon; if no entry survives, the module gets no
			// auth lines at all.
			if (!entryData._rsync_logins.equals("")) {
				String[] jwill = entryData._rsync_logins.split("\\;");
				String prepAuthTemp = "";
				for (String jw : jwill) {
					// check if the login is correct
					String[] unpack = jw.split("\\:");
					if (unpack.length>1) {
						// the secrets file has every login; the global auth users only the global ones
						loginsall += unpack[0]+":"+unpack[1]+"\n";
						prepAuthTemp += unpack[0]+", ";
					}
				}
				
				if (!prepAuthTemp.equals("")) {
					// Drops the trailing ", ", e.g. "ann, cy, " becomes "ann, cy".
					conf += "auth users = "+prepAuthTemp.substring(0, prepAuthTemp.length()-2)+"\n";
					conf += "secrets file = "+serverDir+"rsynclogins.secrets\n";
				}
			}
			
			// Exclude, include and host lists are copied into the file verbatim and only when
			// non-empty.
			if (!entryData._rsync_exclude.equals(""))
				conf += "exclude = "+entryData._rsync_exclude+"\n";
			if (!entryData._rsync_include.equals(""))
				conf += "include = "+entryData._rsync_include+"\n";
			if (!entryData._rsync_hosts_allow.equals(""))
				conf += "hosts allow = "+entryData._rsync_hosts_allow+"\n";
			if (!entryData._rsync_hosts_deny.equals(""))
				conf += "hosts deny = "+entryData._rsync_hosts_deny+"\n";
			
			conf += "\n";
			conf += "\n";
		}
		
		// replace the "correct" logins
		if (!loginsok.equals("")) {
			// E.g. global users ann and bob turn the placeholder line into "auth users = ann,
			// bob".
			conf = conf.replace("%generaluserssimple%", loginsok.substring(0, loginsok.length()-2));
		}
		
		FileHelper.chmod(serverDir+"rsyncconf.ini", "777");
		FileHelper.writeFile(serverDir+"rsyncconf.ini", conf);

		// The secrets file is rewritten on every call, even when no login exists, and then limited
		// to owner read and write.
		FileHelper.writeFile(serverDir+"rsynclogins.secrets", loginsall);
		FileHelper.chmod(serverDir+"rsynclogins.secrets", "600");
		
		return serverDir+"rsyncconf.ini";
	}
	
	/**
	 * Used when a custom config location is enabled: an existing file there is returned untouched,
	 * so edits to it persist. Otherwise it writes a minimal config with a fixed limit of 50
	 * connections and one listable, writable module named sdcard on external storage.
	 */
	public String createDefaultConfig() throws Exception {
		if (new File(serverData._rsync_customlocationconfig_data).exists())
			return serverData._rsync_customlocationconfig_data;
		
		logger.logUpdate("Creating configuration file.", null);
		String run_as = "";
		if (useRoot) {
			run_as = "root";
		} else {
			run_as = "-2";
			try {
				run_as = ""+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.uid;
			} catch (Exception e) { }
	    }
		
		String conf = "";
		conf += "## WARNING\n";
		conf += "## Be careful when you edit this file.\n";
		conf += "## When you have set a wrong configuration file the server will produce errors.\n";
		conf += "## Make sure you backup this configuration file before you edit it.\n";
		conf += "##\n";
		conf += "## Sample Software Studio\n";
		conf += "## --------------------------------------------------------------\n";
		conf += "\n";
		conf += "\n";
		conf += "\n";

		conf += "max connections = 50\n";
		conf += "uid = "+run_as+"\n";
		conf += "gid = "+run_as+"\n";
		if (!useRoot)
			conf += "fake super = yes\n";
		conf += "\n";
		
		conf += "\n";

		// beside the configuration file
		String configDir = new File(serverData._rsync_customlocationconfig_data).getParent()+"/";
		conf += "lock file = "+configDir+"rsync_lock\n";
		conf += "log file = "+configDir+"rsync_log.log\n";
		conf += "pid file = "+configDir+"rsync_pid\n";
		conf += "strict modes = false\n";

		conf += "\n";
		conf += "\n";
		
		conf += "[sdcard]\n";
		conf += "path = "+Environment.getExternalStorageDirectory().getAbsolutePath()+"/\n";
		conf += "comment = Device SDCard\n";
		conf += "list = yes\n";
		conf += "read only = no\n";

		conf += "\n";
		conf += "\n";
		
		FileHelper.writeFile(serverData._rsync_customlocationconfig_data, conf);
		
		return serverData._rsync_customlocationconfig_data;
	}

	
	
	
	
	
	
	
	
	
	/**
	 * Stops and waits for both threads, then probes the port by binding it up to 15 times, 200 ms
	 * apart, before starting again. When the server is not running it simply starts, and it always
	 * returns true.
	 */
	public boolean restart() {
		logger.sendStatus("Restarting server", "restarting");
		logger.silent = true;
		if(running){
			stop();
			try {
				// serverThread ends only after its wait loop sees running false and removes the
				// mappings; commandThread is still null if no run reached runCommands.
				serverThread.join();
				if (commandThread != null)
					commandThread.join();
				Thread.sleep(200);
				// the old daemon lets go of its port a moment after the kill: start once it has, or after 3 seconds
				for (int i = 0; i < 15; i++) {
					// Binding succeeds only once no process holds the port, and the socket is
					// closed at once so the daemon can take it.
					try { new ServerSocket(port).close(); break; } catch (Exception e) { Thread.sleep(200); }
				}
			} catch (Exception e) {	}
		}
		start();
		logger.silent = false;
		logger.sendStatus("Server restarted", "restarted");
		return true;
	}
	
	/**
	 * Returns as soon as the thread is launched, so "started" is reported before the daemon is up;
	 * later failures arrive through stopWithError.
	 */
	public boolean start() {
		logger.sendStatus("Starting server", "starting");
		// Clearing it makes a stop during startup wait and fall back instead of killing a PID left
		// from an earlier run.
		running = true;
		// this run's PID is not known yet
		killCommand = "";
		
		serverThread = new Thread(new Runnable() {
	        public void run() {
	        	try {
	        		logger.logUpdate("Preparing.", null);
	        		
	        		// The forwarding port wins only when forwarding is on and the port is
	        		// non-zero, e.g. general_port1 8733 with forwarding port 873 gives 873.
	        		if (serverData.general_ports_portforwarding && serverData.general_port1_portforwarding!=0)
	    				port = serverData.general_port1_portforwarding;
	    			else
	    				port = serverData.general_port1;
	        		
	        		// Each of these checkpoints lets a stop issued during preparation end the
	        		// thread before the next, slower step.
	        		if (!running) return;
	        		
	    			// get the helper tools and store the exec path
	    			DataOther busyboxTool = networkManager.prepareBusyboxTool();
	    			execFilename = busyboxTool._exec_filename;
	    			execPath = busyboxTool._exec_path_escaped_inclspace;
	        		
	        		if (!running) return;
	        		
	    			// copy the Rsync data if it is missing or outdated
	    			if (!(new File(dataDir+"rsync").exists()) || 
	    					!(new File(dataDir+DataStatic._version_rsync).exists())) {
	    				logger.logUpdate("Copying Rsync data.", null);
	    				ArchiveUtils.restoreBackup(context, R.raw.datarsync, "rsync", DataStatic._version_rsync);
	    				FileHelper.chmod(dataDir+"rsync", "755");
	    			}
	    			
	    			if (!running) return;
	    			
	    			// Checking for data
	    			logger.logUpdate("Checking data.", null);
	    			// Checked again after the restore, because a failed restore leaves no binary
	    			// to run.
	    			if (!(new File(dataDir+"rsync").exists())) {
	    				logger.logError("Error, Rsync data not found.", null);
	    				stop();
	    				return;
	    			}
	        		
	        		if (!running) return;
	    			
	        		// The per-server directory must exist before generateConfig writes into it and
	        		// the daemon writes its lock, log and pid files there.
	        		new File(serverDir).mkdirs();
	    			FileHelper.deleteTree(new File(serverDir), true);
	    			
	    			
	    			// root must be used if the port is less than 1024
	    			if (serverData.general_ports_portforwarding) {
	    				logger.logUpdate("Using root for Rsync port <1024.", null);
	    				useRoot = true;
	    			}
	    			
	    			
	    			
	        		if (!running) return;
	        		
	        		// generate or create the config
	        		String locationConfig = "";
	        		if (serverData._rsync_customlocationconfig_enable)
	        			locationConfig = createDefaultConfig();
	        		else
	        			locationConfig = generateConfig();
	        		
	        		
	        		
	        		if (!running) return;
	        		
	        		// create the command to execute
    				String executeCommand = "";
    				// if custom command is used
    				if (serverData._rsync_customstartcommand_enable) {
    					// A custom command substitutes %port% and the quoted config path for
    					// %locationconfig%; the rsync binary path is still put in front of it
    					// below.
    					executeCommand = serverData._rsync_customstartcommand_data.replaceAll("%port%", ""+port).replaceAll("%locationconfig%", "\""+locationConfig+"\"");
    				} else {
    					String serverBindToAddress = "";
    					// --address is added only when a specific interface is chosen instead of
    					// "all".
    					if (!serverData.general_bindtointerface.equals("all"))
    						serverBindToAddress = " --address "+networkManager.getBindHost();
    					// E.g. port 873 gives --daemon --port 873 --config
    					// "<serverDir>rsyncconf.ini".
    					executeCommand = "--daemon --port "+port+" --config \""+locationConfig+"\""+serverBindToAddress;
    				}

    				if (!running) return;
    				String[] commands = {
    						FileHelper.escapePath(dataDir+"rsync")+" "+executeCommand
    						};
    				
    				logger.logUpdate("Rsync loading.", null);
    				// Returns right after starting commandThread; PID lookup and output relaying
    				// happen on that thread.
    				runCommands(commands, useRoot, "Rsync");
    				
    				
    				if (!running) return;

    				networkManager.applyUpnpMapping();
    				
    				networkManager.startAll();
    				
    				logger.logUpdate("Loading done.", null);
    				
    				
    				// Idles in 500 ms steps until stop clears running, then takes down the port
    				// mapping and the network services.
    				while (running) {try {Thread.sleep(500);} catch (InterruptedException e) {}}
    				networkManager.removeUpnpMapping();
    				networkManager.stopAll();
	        	} catch (Exception e) {
	        		stopWithError("Error: "+e.getMessage(), null);
	        	}
	        }
	      });
	      serverThread.start(); 
		
		logger.sendStatus("Server started", "started");
		return true;
	}
	
	/**
	 * Clears running, kills the daemon and cleans the per-server directory; it is called by users,
	 * by restart and from inside both worker threads, and always returns true.
	 */
	public boolean stop() {
		logger.sendStatus("Stopping server", "stopping");
		running = false;
		
		// Empty means findPid has not finished; after one 100 ms wait it falls back to killall,
		// which ends every rsync process the shell can see, including those of other servers.
		if (killCommand.equals("")) {
			// try again after 100 milliseconds
			try { Thread.sleep(100); } catch (Exception e) { }
			
			if (killCommand.equals("")) // still empty?
				killCommand = "killall rsync";
		}
		
		// running prepared stop command
		try {
			// Runs as root when useRoot is set; the outcome is only logged and exceptions are
			// ignored, so the directory cleanup below still happens.
			ShellProcess sp = ShellProcess.runCommands(new String[] {execPath+killCommand}, useRoot, true);
			String error = sp.error;
			int returncode = sp.exitCode;
			String output = sp.output;
			
			if (error==null && returncode==0)
				logger.logUpdate("Quit command ok, returned: \""+output+"\"", "");
			else
				logger.logError("Quit command error: \""+error+"\" - Exit code: "+returncode+" - Returned: \""+output+"\"", "");
		} catch (Exception e) { }
		

		FileHelper.deleteTree(new File(serverDir), false);
		
		logger.sendStatus("Server stopped", "stopped");
		return true;
	}
	
	/**
	 * Starts commandThread, which opens sh, or su -c sh when root is asked for, with stderr merged
	 * into stdout. It writes each command and a final exit, looks up the PID, then relays output
	 * lines until running turns false.
	 */
	public void runCommands(final String[] cmds, final boolean root, final String tag) throws Exception {
		commandThread = new Thread(new Runnable() {
	        public void run() {
	        	try {
	        		String[] command = { "sh" };
	        		if (root) {
	        			logger.logUpdate("Starting "+tag+" server as root.", null);
	        			command = new String[] { "su", "-c", "sh" };
	        		} else {
	        			logger.logUpdate("Starting "+tag+" server.", null);
	        		}
	        		
	        		Process p = new ProcessBuilder()
		        		.command(command)
		        		.redirectErrorStream(true)
		        		.start();
	        		
		        	DataOutputStream stdin = new DataOutputStream(p.getOutputStream());
		        	
		        	for (String s : cmds) {
		                stdin.writeBytes(s + "\n");
		            }
		            
		            stdin.writeBytes("exit\n");
		            stdin.flush();	            

		            // The PID is looked up right after the command is written; on failure
		            // killCommand falls back to killall.
		            if (!findPid()) {
		        		killCommand = "killall rsync";
		        		logger.logError("Couldn't get process PID. This will only give problems if multiple servers of this type are running.", "");
		        	}
		            
		            BufferedReader tosd = new BufferedReader(new InputStreamReader(p.getInputStream()));
		            while (running) {
		            	// ready() keeps readLine from blocking so the loop can notice running
		            	// turning false; without pending output it sleeps 200 ms.
		            	if (tosd.ready()) {
			            	String get = tosd.readLine();
			            	// Blank lines and lines with that text are dropped; any line
			            	// containing "Aborting" is treated as fatal and stops the server.
			            	if (get==null || get.trim().equals("") || get.contains("--default-character-set")) {
			            		// ignore
			            	} else if (get.contains("Aborting")) {
			            		logger.logError(get, null);
								stop();
								break;
							} else {
			            		logger.logUpdate(""+get, null);
			            	}
		            	} else {
		            		try { Thread.sleep(200); } catch (Exception e) { }
		            	}
		            }
		            // Streams are closed and the shell destroyed; errors here are ignored.
		            try {
		            	tosd.close();
		            	stdin.close();
		            	p.destroy();
		            } catch (Exception e) { }
		        	
	        	} catch (Exception e) {
					stopWithError("Error "+tag+": "+e.getMessage(), null);
				}
	      }
	    });
		commandThread.start();
	}
	
	/**
	 * Uses two ps passes: the first finds which column holds PID, the second lists rsync processes
	 * and reads that column. It prefers a line mentioning the port and sets pid and killCommand;
	 * it returns false without touching killCommand when any step fails.
	 */
	public boolean findPid() {
		try {
			// get the PID column
			ShellProcess ps = ShellProcess.runCommandsWithTimeout(new String[] {execPath+"ps | "+execPath+"grep [P]ID"}, useRoot, true, 16000);
			String error = ps.error;
			int returncode = ps.exitCode;
			String output = ps.output;
			
			if (error!=null || returncode!=0) {
				logger.logError("Executing PID command error 1: \""+error+"\" - Exit code: "+returncode+" - Returned: \""+output+"\"", "");
				return false;
			}				
			if (output==null || output.trim().equals(""))
				return false;
			
			
			// split the ps output
			String[] lines = output.split("\n");
			StringTokenizer st;
			int headCountPid = -1;
			int headCountTime = -1;
			// Scans header tokens for the PID and TIME columns, e.g. "USER PID PPID VSZ ..." gives
			// a PID column of 1; TIME only serves to end the scan early.
			for (int i=0;i<lines.length;i++) {
				String line = lines[i].trim();
				st = new StringTokenizer(line," ",false);
				for (int column=0, count=st.countTokens();column<count;column++) {
					String token = st.nextToken();
					
					if ("PID".equals(token) && headCountPid==-1)
						headCountPid = column;
					else if ("TIME".equals(token) && headCountTime==-1)
						headCountTime = column;
					
					if (headCountPid!=-1 && headCountTime!=-1)
						break;
				}
				
				if (headCountPid!=-1 && headCountTime!=-1)
					break;
			}
			// now we should have the PID and TIME columns
			if (headCountPid==-1)
				return false;
			
			// list the running rsync processes
			ps = ShellProcess.runCommands(new String[] {execPath+"ps | "+execPath+"grep \"[r]sync\""}, useRoot, true);
			error = ps.error;
			returncode = ps.exitCode;
			output = ps.output;
			
			if (error!=null || returncode!=0) {
				logger.logError("Executing PID command error 2: \""+error+"\" - Exit code: "+returncode+" - Returned: \""+output+"\"", "");
				return false;
			}
			if (output==null || output.trim().equals(""))
				return false;
			
			
			// read the PID column of each line, lines that can't be tokenized are skipped
			ArrayList<Integer> pidsFounds = new ArrayList<Integer>();
			int pidFound = -1;
			lines = output.split("\n");
			// Takes the first token and then skips headCountPid more, e.g. "u0_a12 4567 1 ..."
			// with a PID column of 1 yields 4567; lines whose token doesn't parse as an integer
			// are ignored.
			for (String line : lines) {
				String token;
				try {
					st = new StringTokenizer(line," ",false);
					token = st.nextToken();
				} catch (Exception e) {
					continue;
				}
				for (int i=0;i<headCountPid;i++) {
					try {token = st.nextToken();} catch(Exception e){}
				}
				
				int tempPid = -1;
				try { tempPid=Integer.parseInt(token);} catch (Exception e) {}
				if (tempPid!=-1) {
					try {
						// A line containing " "+port marks this server's own daemon; without such
						// a match the last rsync PID listed is used.
						if (line.contains(" "+port)) {
							pidFound = tempPid;
						}
						pidsFounds.add(tempPid);
					} catch(Exception e){}
				}
			}
			
			if (pidsFounds.size()==0)
				return false;
			
			if (pidFound!=-1)
				pid = ""+pidFound;
			else
				pid = ""+pidsFounds.get(pidsFounds.size()-1);
			killCommand = "kill "+pid;
			logger.logUpdate("Got PID '"+pid+"'", "");
			return true;
		} catch (Exception e) {
			Log.e("pid err", "pid err", e);
			logger.logError("Error getting PID: "+e.getMessage(), "");
			return false;
		}
	}
}
