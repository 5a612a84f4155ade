package com.ibm.casemgmt.asa.ii.components.util;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 *
 * This object wraps the functionality of the org.apache.log4j.Logger object. It takes advantage
 * of common logging configurations that follow the package names of the classes wishing to log information
 * If an INFO or DEBUG level message is being sent to the logger
 * the logger must be checked to determine if the message should be sent because that level is enabled.
 * 
 *
 */
public class ASALogger {

	/**
	 * logs parameters as an INFO message
	 * 
	 * @param strings The array of parameters to put into the message
	 */
	public static void info(Logger theLog, String[] strings )
	{
		// The message is built only when INFO is enabled, so the join costs nothing otherwise.
		if( theLog.isInfoEnabled () )
		{
			String completeMessage = appendMessages ( strings );			
			theLog.info ( completeMessage );
		}
	}

	/**
	 * logs a message as an INFO message
	 * @param msg 
	 */
	public static void info( Logger theLog, String msg )
	{
		info( theLog, new String [] {msg} );
	}
	

	/**
	 * Append all messages to one single string
	 * @param strings array of strings to append
	 * @return single string of all messages
	 */
	private static String appendMessages(String[] strings) {
		String completeMessage;
		// A single entry is returned as is, even when it is null. Otherwise entries are joined
		// with a bare comma, so {"a","b"} gives "a,b" and an empty array gives "".
		if ( strings.length == 1 )       
		{
			completeMessage = strings[0];
		}
		else
		{
			StringBuffer sb = new StringBuffer();
			boolean firstMessage = true;
			for (String s : strings)  
			{
				if ( !firstMessage ) sb.append ( "," );
				firstMessage = false;
				sb.append ( s );
			}
			completeMessage = sb.toString ();      
		}
		return completeMessage;
	}

	 /**
	  * Helper method to append the name and value of all variable on the printedVar
	  * @param printedVar array of parameters to get the value of and print the name for
	  * @return the "name = value" pairs joined by " , "
	  */
	 private static String appendVar(Object[] printedVar){
        StringBuffer sbMsg = new StringBuffer();
        for ( int index = 0; index < printedVar.length; index = index + 2 ) {
            // Entries must alternate name then value, so the array length must be even. An odd
            // length throws ArrayIndexOutOfBoundsException at index + 1, and a null name throws
            // NullPointerException.
            String name = printedVar[index].toString();                  
            Object val = printedVar[index + 1];
            // String arrays are printed element by element, e.g. [a, b]. Without this the array's
            // type and hash code would be printed. Other array types are not expanded.
            if(val instanceof String[]) {
                String[] valArr = (String[]) val;
                val = Arrays.toString(valArr);
            }
            sbMsg.append(name).append(" = ").append(val);
            // The separator goes only between pairs, so {"id", 5, "tags", {"a","b"}} gives "id = 5
            // , tags = [a, b]".
            if((index < printedVar.length - 2)) sbMsg.append(" , ");
        }
        return sbMsg.toString();
		 
	 }

	/**
	 * logs the objects in parameters as a WARNING message
	 * @param strings The array of parameters to put into the message
	 */

	public static void warn(Logger theLog, String[] strings )
	{
		// Unlike info and debug, the WARN level is not checked first, so the message is always
		// built.
		String completeMessage = appendMessages ( strings );
		theLog.warn ( completeMessage );	
	}
	
	
	/**
	 * logs an error message and the exception stack trace as a WARNING message
	 * 
	 * @param msg 
	 * @param e 
	 */
	
	public static void warn( Logger theLog, String msg, Throwable e )
	{
		theLog.warn( msg, e );
	}
	
	/**
	 * logs the objects in parameters as an ERROR message
	 * @param strings The array of parameters to put into the message
	 */
	public static void error( Logger theLog, String[] strings )
	{
		String completeMessage = appendMessages ( strings );
		theLog.error ( completeMessage );
	}
	

	/**
	 * logs an error message and the exception stack trace as an ERROR message
	 * 
	 * @param errorTxt 
	 * @param e 
	 */

	public static void error( Logger theLog, String errorTxt, Throwable e )
	{
		theLog.error( errorTxt, e );
	}
	
	
	/**
	 * logs parameters as a DEBUG message
	 * 
	 * @param strings The array of parameters to put into the message
	 */
	public static void debug( Logger theLog, String[] strings )
	{		
		if( theLog.isDebugEnabled() )
		{
			String completeMessage = appendMessages ( strings );
			theLog.debug ( completeMessage );
		}
	}
	
	
	/**
	 * logs a message as a DEBUG message
	 * @param msg 
	 */
	public static void debug( Logger theLog, String msg )
	{
		debug( theLog, new String [] {msg} );
	}
	

	
	/**
	 * logs "Entering" className.methodName as a DEBUG message
	 * @param theLog
	 * @param className
	 * @param methodName 
	 */
	public static void entering ( Logger theLog, String className, String methodName )
	{
		String entryMsg = "Entering ";
		if( theLog.isDebugEnabled() )
		{
			theLog.debug ( entryMsg + className + ":" +methodName  );
		}
	}

	/**
	 * Logs "Entering" className.methodName as a DEBUG message along with parameters consisting of
	 *  pairs of variable name (String)/variable values (Object)
	 * @param printedParas 
	 */
	public static void entering ( Logger theLog, String className, String methodName, Object[] printedParas  )
	{
		String entryMsg = "Entering ";
		// Checking DEBUG first also skips appendVar, so a badly formed pair array throws only when
		// DEBUG is enabled.
		if( theLog.isDebugEnabled() )
		{
			theLog.debug ( entryMsg + className + ":" +methodName + ", Parameters: " + appendVar(printedParas)  );
		}
	}

	/**
	 * logs "Exiting" className.methodName as a DEBUG message
	 * @param theLog
	 * @param className
	 * @param methodName 
	 */
	public static void exiting ( Logger theLog, String className, String methodName )
	{
		String entryMsg = "Exiting ";
		if( theLog.isDebugEnabled() )
		{
			theLog.debug ( entryMsg + className + ":" +methodName  );
		}
	}

	/**
	 * Logs "Exiting" className.methodName as a DEBUG message along with the return value consisting of
	 *  pairs of variable name (String)/variable values (Object)
	 * @param printedRet 
	 */
	public static void exiting ( Logger theLog, String className, String methodName, Object[] printedRet  )
	{
		String entryMsg = "Exiting ";
		if( theLog.isDebugEnabled() )
		{
			theLog.debug ( entryMsg + className + ":" +methodName + ", Return value: " + appendVar(printedRet)  );
		}
	}

}
