/*
 * Runs shell work through sh, optionally under su, either by writing commands to the shell's stdin
 * (startNormal) or by writing lines to a script file and running it (startShell). Standard error
 * is merged into standard output, and both are read through one reader. With wait set, the start
 * methods busy-poll isFinished until the process exits or timeoutMillis passes. isFinished records
 * exitCode, appends pending output, and closes the process, while a timeout destroys it, sets
 * exitCode to 800 and replaces output with "Process hangs". The static factories build and start
 * an instance and return null if that throws.
 */
package com.seldetra.serversultimate.packa;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;

public class ShellProcess {

    Process process;
    String script;
    DataOutputStream stdin;
    /**
     * Lines written to stdin by startNormal; null for script runs.
     */
    String commands[];
    /**
     * Holds exitValue once the process has ended, or 800 after a timeout.
     */
    public int exitCode;
    boolean runAsRoot = false;
    /**
     * Cleared by stopProcess or when isFinished reports an exit; ends the wait loops.
     */
    boolean running = true;
    int timeoutMillis = 10000;
    /**
     * Filled only when isFinished sees the process end, or set to "Process hangs" on timeout.
     */
    String output = "";
    String error = "";
    BufferedReader reader;

    /**
     * Only stores the settings; nothing runs until a start method is called.
     */
    public ShellProcess(String script,String[] commands,String res, boolean runAsRoot,int timeout){
        this.commands = commands;
        this.script = script;
        this.runAsRoot = runAsRoot;
        timeoutMillis = timeout;
    }

    public static ShellProcess runCommands(String[] commands,boolean runAsRoot,boolean wait){
        // Uses an 8000 ms timeout.
        return runCommandsWithTimeout(commands,runAsRoot,wait,8000);

    }

    /**
     * Returns null once the process has started (after waiting, if asked), or an error message if
     * it could not start.
     */
    public String startShell(boolean wait){
        output = "";
        running = true;
        try {
            // Under root the script file is run as "sh <path>" via su; otherwise the path itself
            // is given to sh -c as the command string.
            if(runAsRoot)process = new ProcessBuilder().command("su", "-c", "sh "+script).redirectErrorStream(true).start();
            else process = new ProcessBuilder().command("sh", "-c", ""+script).redirectErrorStream(true).start();

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        }
        catch(Exception e){
            Log.e("startSH","Failure starting:"+e.getMessage());
            // an exception without a cause reports itself
            error = e.getCause() != null ? e.getCause().getMessage() : e.toString();
            return error;
        }
        if(wait){
            long start = new Date().getTime();
            long current = new Date().getTime();
            // Poll until the process exits or the timeout passes
            while(running&&(current-start)<timeoutMillis){
                current = new Date().getTime();
                running = !isFinished();
            }
            // For example, with an 8000 ms timeout and the process still alive after 8 s, it is
            // destroyed, exitCode becomes 800, and any collected output is replaced.
            if(running){
                stopProcess();
                exitCode = 800;
                output = "Process hangs";
            }
            try {
                Thread.sleep(100);
            }catch(Exception e){}
        }
        error = null;
        return null;
    }

    /**
     * Reads only the lines already available without blocking, adding a newline before each, so
     * lines "a", "FIX ME x", "b" give "\na\nb"; returns null when there is no reader or a read
     * fails.
     */
    public String readOutput(){
        String output = "";
        if(reader==null)return null;
        try {
            do {
                if (reader.ready()){
                    String line =  reader.readLine();
                    if (line!=null){
                        // Skip known noise lines
                        if(!(line.contains("FIX ME")||line.contains("not implemented on Android")))
                            output += "\n"+line;
                    }
                    else return output;
                }
                else return output;
            } while(true);
        }
        catch(Exception e){ return null;}
    }

    public boolean hasPendingOutput(){
        try {
            // True when the reader can be read without blocking.
            return reader.ready();
        } catch (IOException e) {
            return false;
        }
    }

    public static ShellProcess runCommandsWithTimeout(String[] commands,boolean runAsRoot,boolean wait,int timeout){
        ShellProcess sh = null;
        try {
            // The "runNormalCommands" label is passed in but not stored by the constructor.
            sh = new ShellProcess("",commands, "runNormalCommands", runAsRoot, timeout);
            sh.startNormal(wait);

            return sh;
        } catch (Exception e) {
            return null;
        }
    }

    public static ShellProcess runScript(String scriptPath,String[] script,
       boolean runAsRoot,boolean wait){
        return runScriptWithTimeout(scriptPath,script,runAsRoot,wait,8000);
    }

    public static ShellProcess runScriptWithTimeout(String scriptPath,String[] script,
        boolean runAsRoot,boolean wait,int timeout){
        ShellProcess sh =null;
        try {
            // Creates or overwrites the file at scriptPath, writing one script element per line.
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(scriptPath)));
            for(String line:script)writer.println(line);
            writer.flush();
            writer.close();
            sh = new ShellProcess(scriptPath,null, "runSHCommandSU", runAsRoot, timeout);
            sh.startShell(wait);

            return sh;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null once the shell has started (after waiting, if asked), or an error message if it
     * could not start.
     */
    public String startNormal(boolean wait){
        output = "";
        running = true;
        try {
            if(runAsRoot)process = new ProcessBuilder().command("su", "-c", "sh").redirectErrorStream(true).start();
            else process = new ProcessBuilder().command("sh").redirectErrorStream(true).start();

            stdin = new DataOutputStream(process.getOutputStream());
            for(String command:commands)stdin.writeBytes(command+"\n");
            // The trailing exit makes the shell end after the last command instead of waiting for
            // more input until the timeout.
            stdin.writeBytes("exit\n");
            stdin.flush();

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        }
        catch(Exception e){
            Log.e("startNormal","Failure starting:"+e.getMessage());
            error = e.getCause() != null ? e.getCause().getMessage() : e.toString();
            return error;
        }
        if(wait){
            long start = new Date().getTime();
            long current = new Date().getTime();
            // Poll until the process exits or the timeout passes
            while(running&&(current-start)<timeoutMillis){
                current = new Date().getTime();
                running = !isFinished();
            }
            if(running){
                stopProcess();
                exitCode = 800;
                output = "Process hangs";
            }
            try {
                Thread.sleep(100);
            }catch(Exception e){}
        }
        error = null;
        return null;
    }

    /**
     * Closes both streams before destroying the process; because process is then null, a later
     * isFinished call returns false.
     */
    public void stopProcess(){
        try {if(stdin!=null)stdin.close(); } catch (Exception e1) {}
        try {if(reader!=null)reader.close(); } catch (Exception e1) {}
        process.destroy();
        process = null;
        running = false;
    }

    public boolean isFinished() {
        try{
            // exitValue throws while the process is still running, which is treated as not
            // finished.
            exitCode = process.exitValue();
        }
        catch(Exception e){ return false;}
        // Output is collected only here, once the process has exited, so a non-waiting caller sees
        // it only after calling isFinished itself.
        if(hasPendingOutput())output += readOutput();
        stopProcess();
        return true;
    }
}
