/*
 * Command-line entry point that turns a content pack directory into a compressed archive. It
 * prints the build version and checks that a directory argument is present. It then loads the
 * folder through TheContentPack.getContentPackFromFolder, sets the optional output name and calls
 * assemble, whose returned name is printed on success. Exceptions from loading or assembling are
 * caught and printed rather than rethrown.
 */
package com.ibm.cf.cp.util;

import com.ibm.cf.CFBuildStamp;
import com.ibm.cf.unpack.TheContentPack;

import java.io.File;

/**
 * Create a Content Pack from a folder structure.<br> 
 *
 */
public class MakeContentPack {
	public static String copyrights = "Licensed Materials -- Property of Examplesoft\n(c) Copyright Examplesoft Corp. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	private static void printUsage() {
		System.err.println("\n\nUsage:\n\n");
		System.err.println("\tmkcp <contentpack_directory> [<contentPackCompressedFileName>]\n");
		System.err.println("\nDescription: Use MakeContentPack (mkcp) utility to prepare a directory \n"
				+ "to be part of a Content Pack Archive. If there is any manifest file such as cfm_cp.xml \n"
				+ "or cfm15_industryuc.xml, the contents will be validated or generated. The .cfar file \n"
				+ "will be created by compressing the input contentpack_directory. If no output name is \n"
				+ "specified, the resulting compressed file will be named CONTENTPACK_<date>_<time>.cfar \n"
				+ "in the local directory. Note that the generated values may not be sufficient for deployment. \n"
				+ "Please review the generated values for applicability according to the use case.");
		// The exit status is 1, and because the program stops here, main never reads args[0] when
		// no directory was given.
		System.exit(1);

	}

	public static void main(String[] args) {
		System.out.println(CFBuildStamp.getVersion());
		int argCount = 0;
		// A null args array is treated like an empty one, so it also ends in the usage exit.
		if (args != null)
			argCount = args.length;
		if (argCount < 1) {
			printUsage();
		}

		String archiveName = null;
		// With a single argument the name stays null, and null is what setZipFileName receives.
		if (argCount >= 2)
			archiveName = args[1];

		final String archName = null;
		try {
			TheContentPack contentPack = TheContentPack.getContentPackFromFolder(new File(args[0]));
			contentPack.setZipFileName(archiveName);
			// The name returned by assemble, not the requested one, is what gets reported to the
			// user.
			String cpFullName = contentPack.assemble();
			System.out.printf("\nContent Pack \"%s\" is created for %s", cpFullName, args[0]);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
