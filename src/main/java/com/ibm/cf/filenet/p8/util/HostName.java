/*
 * Resolves the local host once, when the class loads, and caches its InetAddress, host name,
 * address and canonical name for the static getters. main is a diagnostic that prints the name,
 * address and canonical name for the local host, or for each argument, plus every address that
 * name resolves to.
 */
package com.ibm.cf.filenet.p8.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility to obtain 'local' host information.
 */
public class HostName {

	public static String copyrights = "Licensed Materials -- Property of Acme Software\n(c) Copyright Acme Software Inc. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software Inc.";
		
	
	private static String localHostName = null;
	private static String localHostAddress = null;
	private static String localCanonicalHostName = null;
	
	private static InetAddress localHostInetAddr = null;
	static {
		try {
			localHostInetAddr = InetAddress.getLocalHost();
			localHostName = localHostInetAddr.getHostName();
			localHostAddress = localHostInetAddr.getHostAddress();
			localCanonicalHostName = localHostInetAddr.getCanonicalHostName();
			
		} catch (Throwable t) {
			// If the lookup fails, only the name falls back to "localhost"; the address, canonical
			// name and InetAddress getters then return null.
			localHostName = "localhost";
		}

	} //end static


	public static String getLocalHostName() {
		return localHostName;
	}
	
	
	public static String getLocalHostAddress() {
		return localHostAddress;
	}


	public static String getLocalCanonicalHostName() {
		return localCanonicalHostName;
	}
	
	

	public static InetAddress getLocalInetAddr() {
		return localHostInetAddr; 
	}

	//===============================================================
	
	private static void printAnINet(String prefix, InetAddress inst) {
		System.out.println(prefix);
		System.out.println("Address.hostName=" + inst.getHostName());
		System.out.println("Address.hostAddr=" + inst.getHostAddress());
		System.out.println("Address.getCanonicalName=" + inst.getCanonicalHostName());		
	}
	
	
	private static void inspectHost(String prefix, String hostnameQuery, InetAddress addr) {
		// Errors are printed rather than thrown, so a failing lookup inside inspectHost does not
		// stop main.
		try {
			System.out.println("-----------------------------------------------");
			System.out.println("Inspecting InetAddress calls for " + hostnameQuery);
			System.out.println("-----------------------------------------------");

			printAnINet(prefix, addr);
			System.out.println("------------------");
			
			// getAllByName may return several addresses for one name, and each is printed in turn.
			InetAddress[] addrs = InetAddress.getAllByName(hostnameQuery);
			for (InetAddress inst: addrs) {
				System.out.println("------------------");
				printAnINet("getAllByName (" + hostnameQuery + ")", inst);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	
	public static void main(String[] args) {
		
		try {
			int len = args == null ? 0 : args.length;
			if (len == 0) { //just call localhost
				InetAddress localHost = InetAddress.getLocalHost();
				String host = localHost.getHostName();
				inspectHost("getLocalHost", host, localHost);
			} else {
				for (int i = 0; i < len; i++) {
					// getByName sits outside inspectHost's catch, so an argument that cannot be
					// resolved throws UnknownHostException. That ends the loop and skips the
					// remaining arguments.
					InetAddress inetHost = InetAddress.getByName(args[i]);
					inspectHost("getByName", args[i], inetHost);
				}
			}
			System.out.println("DONE.");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

}
