/*
 * Static helpers for unwrapping exception chains, formatting timestamps, joining string lists,
 * matching deployable type names, and running external commands. executeCommand and
 * execJavaCommand both build a quoted display string with formulateCmdFromArgArr, start the
 * process with the raw argument array, and pass it to getProcessResults. getProcessResults drains
 * stdout and stderr on two ProcessStreamReader threads into separate builders, waits for exit, and
 * throws IOException on a nonzero exit code. executeCommand can also start a daemon watchdog
 * thread that destroys the process once the timeout has passed.
 */
package com.ibm.cf.unpack;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.iuc.schema.DeployableType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public class Utilities {
    
    public static String copyrights = "Licensed Materials -- Property of Example Corp\n" + 
    "(c) Copyright Example Corp. 2014\n" +
    "US Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static String CLS = Utilities.class.getName();
    private static CFMLogger logger = CFMLogger.getLogger(CLS);
    
	/** SimpleDateFormat cannot be shared between threads so use thread-local */
	private static ThreadLocal<SimpleDateFormat> sdfTL =
		new ThreadLocal<SimpleDateFormat>()
		{
			public SimpleDateFormat initialValue()
			{
				return new SimpleDateFormat("yyyyMMdd_HHmmss.SSS");
			}
		};
    
    
    /**
     * First unwraps an InvocationTargetException to its target, then recurses through getCause to
     * the innermost throwable and returns it; null in gives null out. Example: an
     * InvocationTargetException wrapping a RuntimeException that wraps an IOException yields the
     * IOException.
     */
    public static Throwable getRealCause(Throwable t) {
        if (t != null){
            if(t instanceof InvocationTargetException) {
                InvocationTargetException _t = (InvocationTargetException)t;
                t = _t.getTargetException();
            }
        }
        Throwable cause = (t==null)? null: t.getCause();
        // The cause != t test stops the recursion when a throwable names itself as its cause.
        if (cause!=null && cause != t)
            t = getRealCause(cause);
        return t;
    }
    
    /**
     * @return the current time formatted as yyyyMMdd_HHmmss.SSS
     */
    public static String getDateAsString(){    	    	
    	// Each thread gets its own formatter from initialValue on its first get, so concurrent
    	// calls never share a SimpleDateFormat.
    	return sdfTL.get().format(new Date());
    }
    

    public static String listToString(List<String> list){
        // A null or empty list returns null rather than "{}".
        boolean failedVerification = (list == null) || (list.size() == 0);
        if(failedVerification)
            return null;
        StringBuilder sb = new StringBuilder("{");
        for(String name : list){
            sb.append(name).append(",");
        }
        // The list has at least one element here, so there is always a trailing comma to drop;
        // ["a","b"] becomes "{a,b}".
        sb.setLength(sb.length()-1); // Remove ","
        sb.append("}");
        return sb.toString();
    }

    
    public static boolean isSupportedDeployableType(DeployableType type, String[] supportedDeploymentTypesOptional){
        // Compares the enum's string form, so the match follows the same case-insensitive rules as
        // the String overload.
        return isSupportedDeployableType(type.toString(), supportedDeploymentTypesOptional);
    }
    
    
    public static boolean isSupportedDeployableType(String typeToVerify, String[] supportedDeploymentTypesOptional){
        if(typeToVerify == null)
            return false;
        String typeToVerify0 = typeToVerify.toLowerCase();
         
        // A null list falls back to the built-in set of five type names.
        if(supportedDeploymentTypesOptional==null){
            // Should not really even get here!
            supportedDeploymentTypesOptional = 
                new  String[]{"iib", "spss", "sql", "cognos", "odm"};      
        }
        for(String supportedType : supportedDeploymentTypesOptional){
            // Both sides are lowercased, so "IIB" matches "iib".
            if(supportedType.toLowerCase().equals(typeToVerify0)){
                return true;
            }
        }
        return false;
    }

    /**
     * Helper 
     * @param cmdArr the file name will be in the first position
     */
    static String formulateCmdFromArgArr(String[] cmdArr) {
        
        // change the file name to the path of a File object
        cmdArr[0]=new File(cmdArr[0]).getPath();
        // By this point cmdArr[0] has already been replaced in the caller's own array with its
        // File path form, and exec later runs that form.
        final StringBuilder _b = new StringBuilder(80);
        for (int i = 0; i<cmdArr.length; ++i){
            if (i > 0) {
                _b.append(' ');
            }
            
            final String a = cmdArr[i];
            // Only arguments holding a space or tab get quoted; {"run","my file"} becomes run "my
            // file". An argument that starts with a quote but does not end with one throws
            // IllegalArgumentException.
            if( a.indexOf(' ') >= 0 || a.indexOf('\t') >= 0) {
                // It isn't enquoted, so let's enquote it for output.
                if (a.charAt(0) != '\"') {
                    _b.append('\"');
                    _b.append(a);
                    // If it ends with a backslash, we must escape it before
                    // appending the string terminating quote.
                    if (a.endsWith("\\")) {
                        _b.append("\\");
                    }
                    _b.append('\"');
                } else if (a.endsWith("\"")) {
                    _b.append(a);
                } else {
                    // How is it going to be enequoted, if it doesn't end in
                    // quotes but starts with them?
                    throw new IllegalArgumentException();
                }
            } else { // It doesn't have any spaces or side-quotes, so it must be literal.
                _b.append(a);
            }
        }
        return _b.toString();
    }
    
    
    public static String executeCommand(String[] cmdArr,long timeout, StringBuilder logMsg) throws Exception {
        if(cmdArr == null || cmdArr.length == 0)
            return null;
        // The display string is built before exec, so the rewritten first element is what actually
        // runs.
        String cmdString = formulateCmdFromArgArr(cmdArr);
        Runtime rt = Runtime.getRuntime();
        final Process p = rt.exec(cmdArr);
        Thread watchdog = null;
        if (timeout > 0) {
            final long limit = timeout * 1000; // seconds, as the deploy tools' timeouts (MQSIDeployBar)
            // The watchdog sleeps for the whole limit and then destroys the process. The interrupt
            // in the finally block wakes it early, so it exits without destroying anything. As a
            // daemon thread it never keeps the JVM alive.
            watchdog = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(limit);
                        p.destroy();
                    } catch (InterruptedException e) {}
                }
            };
            watchdog.setDaemon(true);
            watchdog.start();
        }
        try {
            // A destroyed process makes waitFor return, and its exit code then decides whether an
            // IOException is raised.
            return getProcessResults(cmdString,p,logMsg);
        } finally {
            if (watchdog != null) watchdog.interrupt();
        }
    }
    
    public static String getProcessResults(String cmdString,Process p, StringBuilder logMsg) throws Exception {
        if(p==null) return null;
        String theErrString = null;
        String theInString = null;
        try {
            
            if(logMsg != null)
                logMsg.append("Executing cmd=[" + cmdString + "]\n");
            StringBuilder sbIn = new StringBuilder();
            StringBuilder sbErr = new StringBuilder();
            /**
             * Launch threads to suck out the contents
             */
            ProcessStreamReader stdInReader = null;
            ProcessStreamReader stdErrReader = null;
            // Both streams are read at the same time on separate threads, so the child cannot
            // stall on a full output pipe while waitFor blocks.
            stdInReader = 
                    new ProcessStreamReader(p.getInputStream(), sbIn);
            stdInReader.start();
            stdErrReader = 
                    new ProcessStreamReader(p.getErrorStream(), sbErr);
            stdErrReader.start();

            int exitValue = p.waitFor();
            if (logMsg != null) logMsg.append("\tExit code=").append(exitValue);

            // need to make sure that we have finished reading everything out
            // of the StdErr before we dispose of the reader thread.
            try{
                // Each reader gets at most one second after exit; any text not read by then is
                // missing from the result and from the error message.
                stdInReader.join(1000);
                stdErrReader.join(1000);
                stdInReader.shutdown();
                stdErrReader.shutdown();
            }catch(InterruptedException t){}
            
            theInString = sbIn.toString();
            theErrString = sbErr.toString();

            if (exitValue!=0) {
                // The error message prefers stderr and falls back to stdout when stderr is empty.
                String error_msg = theErrString;
                if (error_msg==null || error_msg.isEmpty())
                    error_msg = theInString;
                throw new IOException(cmdString+". "+error_msg);
            }
            return theInString;
        } finally {
            // The output is logged even when an exception is thrown; it shows as null if the
            // failure came before the streams were collected.
            if (logMsg != null) {
                logMsg.append("\tstdout=").append(theInString);
                logMsg.append("\tstderr=").append(theErrString).append("\n");
            }
        }
    }
    
    
    /**
     * 
     * @param cmdArr
     * @param logMsg
     * @throws Exception
     */
    public static String execJavaCommand(String[] cmdArr,StringBuilder logMsg) 
            throws Exception {
        // Works like executeCommand without a timeout. At FINEST level it also logs each raw
        // argument on its own line and the quoted command.
        String fn = "execJavaCommand";
        boolean isTraceLogging = logger.isLoggable(Level.FINEST);
        if( isTraceLogging ){
            StringBuilder msg = new StringBuilder();
            for(String s : cmdArr){
                msg.append(s).append("\n");
            }
            logger.logp(Level.FINEST, CLS, fn, msg.toString());
        }
            
        String cmdString = formulateCmdFromArgArr(cmdArr);
        if(isTraceLogging ) logger.logp(Level.FINEST, CLS, fn, cmdString);

        final Runtime rt = Runtime.getRuntime();
        
        final Process p = rt.exec(cmdArr);

        if( isTraceLogging ) logger.logp(Level.FINEST, CLS, fn, "Process started returning result.");
        
        return getProcessResults(cmdString, p,logMsg);
        
    }
    
    public static boolean emptyString(String theStr){
       // A whitespace-only string counts as empty.
       return theStr == null || theStr.trim().isEmpty();
   }
   
   
    /**
     * Copies a process stream one character at a time into the caller's builder. The caller reads
     * that builder only after join. Read errors end the thread silently, and the stream is always
     * closed on exit.
     */
    public static class ProcessStreamReader extends Thread {
        InputStream stream;
        StringBuilder buffer;
        boolean running;

        public ProcessStreamReader(InputStream str, StringBuilder buf) {
            this.stream = str;
            this.buffer = buf;
            running = true;
            setName(ProcessStreamReader.class.getName());
        }
        public void run() {
            try {
                InputStreamReader isr =
                        new InputStreamReader(stream);
                BufferedReader br = new BufferedReader(isr);
                int _c;
                // running is tested only after read returns, so shutdown ends the loop at the next
                // character or at end of stream.
                while ((_c = br.read())!=-1 && running) {
                    buffer.append((char) _c);
                }
            } catch (Exception err) {        
            }
            finally {
                try{
                    stream.close();
                }catch(Exception t){}
            }
        }

        public void shutdown() {
            running = false;
            interrupt();
        }
    }

}
