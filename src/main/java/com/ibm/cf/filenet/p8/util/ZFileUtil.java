/*
 * Packs files and directory trees into zip archives and extracts archives to disk, plus helpers to
 * list, filter, copy and delete files. Extraction goes through unzip or extractFromZip, which
 * resolve each entry under a root directory and call checkInsideDir on the result before writing
 * anything. The archiving methods walk directories with a deque used as a stack and name each
 * entry by its path relative to a base URI. Every method opens and closes its own streams, except
 * addADirToZip and addAFileToZip, which write into a ZipOutputStream the caller opened and must
 * close.
 */
package com.ibm.cf.filenet.p8.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The utils for Zip and File
 *
 */
public class ZFileUtil{
	public static String copyrights = "Licensed Materials -- Property of Example Vendor\n" +
			"(c) Copyright Example Vendor 2014\n" +
			"US Government Users Restricted Rights -" +
			"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	/**
	 * Returns null for a null or missing path. If the archive can't be read, the error is printed
	 * and the entries gathered so far are returned, so the list can be empty or partial.
	 */
	public static List<ZipEntry> zipFileInfo(String zipFile) {
		File zf = null;
		if (zipFile!=null) {
			zf = new File(zipFile);
			if (!zf.exists()) {
				return null;
			}
		}
		else {
			return null;
		}
		ZipFile zfile = null;
		List<ZipEntry> lst = new ArrayList<ZipEntry>();
		try {
			zfile = new ZipFile(zf);
			Enumeration<?> entries = zfile.entries();
			while(entries.hasMoreElements()){
				ZipEntry entry = (ZipEntry)entries.nextElement();
				System.out.printf("[isDir=%s], name=%s, toString=%s\n", Boolean.valueOf(entry.isDirectory()).toString(), entry.getName(), entry.toString());
				lst.add(entry);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if (zfile!=null)
				try {
					zfile.close();
				} catch(Exception e1) {}
		}
		return lst;
	}


	/**
	 * Unzip the file, the parent directory specified by destDir.
	 * If destDir is null, a temporay dir will created in %TMP%
	 * @param fInzipInputStream from which Incoming Zip
	 * @param destDir : If destDir is null, return a File of TMPDIR+".unzipped"
	 */
	public static File unzip(InputStream fInzipInputStream, String destDir) throws IOException {
		final int BUFFER_LEN = 1024;
		ZipInputStream zis = null;
		File ret = null;
		try {
			zis = new ZipInputStream(fInzipInputStream);
			// The first entry is read before any folder is made, so an empty or non-zip stream
			// fails without touching the disk.
			ZipEntry ze = zis.getNextEntry();
			if (ze==null)
				throw new RuntimeException("Not a valid zipped format!");
			if (destDir==null) {
				ret = createTempDir("CF-TEMP", ".unzipped");
				destDir = ret.getAbsolutePath();
			}
			else {
				ret = new File(destDir);
				if (!ret.exists()) {
					// mkdir creates only the last path level, so the parent of destDir must
					// already exist.
					ret.mkdir();
				}
			}		

			byte[] buffer = new byte[BUFFER_LEN];
			while(ze!=null){
			   String fileName = ze.getName();
		       File outFile = new File(destDir + File.separator + fileName);
		       // Each entry's path is checked before the directory entry or the file is created.
		       checkInsideDir(ret, outFile, fileName);
		       System.out.println("file unzip : "+ outFile.getAbsoluteFile());
		       if (ze.isDirectory()) {
					outFile.mkdirs();
					ze = zis.getNextEntry();
					continue;
		       }
		       // mkdirs creates the entry's path, parents included, as directories, and
		       // deleteFolder then removes the last level again. That leaves the parents in place
		       // and clears any file or folder already at that path before it is written.
		       outFile.mkdirs();
		       deleteFolder(outFile);
		       BufferedOutputStream bufOS = null;
		       try {
					bufOS = new BufferedOutputStream(new FileOutputStream(outFile));
					int wLen = -1;
					// Copies the current entry only: the zip stream returns -1 at the end of each
					// entry, which ends this loop.
					while ((wLen=zis.read(buffer))>0) {
						bufOS.write(buffer, 0, wLen);
					}
		       }
		       finally {
		    	   if (bufOS !=null) {
		    		   try {
		    		   bufOS.close();
		    		   }
		    		   catch(Exception e1) {
		    		   }
		    	   }
		       }
		       ze = zis.getNextEntry();
		     }
			zis.closeEntry();
		}
		finally {
			if (zis !=null) {
				try {
				zis.close();
				}
				catch(Exception e1) {}
			}
		}
		return ret;
	}

	public static File unzip(String zipFile, String destDir) throws IOException {
		InputStream fInStream = new FileInputStream(zipFile);
		return unzip(fInStream, destDir);
	}
	/**
	 * zip the directory 
	 */
	public static void zip(File src, File targetZipFile) throws IOException {
		final int BUFFER_LEN = 1024;
		byte[] buffer = new byte[BUFFER_LEN];
		Deque<File> queue = new LinkedList<File>();
		queue.push(src);
		ZipOutputStream zOutStrm = null;
	    try {
			zOutStrm = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetZipFile)));
			URI baseURI = src.toURI();
			while (!queue.isEmpty()) {
				// push and pop both work at the head of the deque, so subfolders are handled
				// depth-first rather than level by level.
				src = queue.pop();
				File[] files = src.listFiles();
				if (files==null)
					continue;
				for (File file : files) {
					String name = baseURI.relativize(file.toURI()).getPath();
					if (file.isDirectory()) {
						queue.push(file);
						//Create a directory since a directory can be an entry
						name = name.endsWith("/")? name : name +"/";
						zOutStrm.putNextEntry(new ZipEntry(name));
					}
					else {
						//Create a zip entry for a file
						zOutStrm.putNextEntry(new ZipEntry(name));
						InputStream inputStream = new FileInputStream(file);
						try {
							int wLen = 0;
							while ((wLen=inputStream.read(buffer))>0) {
								zOutStrm.write(buffer, 0, wLen);
							}
						}
						finally {
							inputStream.close();
						}
					}
					zOutStrm.closeEntry(); //close the entry
				}
			}
			// Closing here lets an exception from close reach the caller; setting the field to
			// null keeps the finally block from closing the stream a second time.
			zOutStrm.close();
			zOutStrm = null;
	    }
	    finally {
	    	if (zOutStrm != null) {
	    		try {
	    			zOutStrm.close();
	    		} catch(Exception e) {}
	    	}
	    }
	}

	/**
	 * Deletes a file or folder tree without recursion and returns quietly on the first delete that
	 * fails or on any exception, which can leave part of the tree behind.
	 */
	public static void deleteFolder(File folder) {
		try {
			if (folder==null || !folder.exists())
				return;
			Stack<File> subfolders = new Stack<File>();
			subfolders.push(folder);
			while (!subfolders.isEmpty()) {
				// A folder stays on the stack until a visit finds it empty. For a/ holding f and
				// sub/, f is deleted and sub/ is pushed, then sub/ is deleted, and on the next
				// visit a/ is empty and is deleted.
				File workingFile = subfolders.peek();
				File[] files = workingFile.listFiles();
				// listFiles gives null for a plain file, so a file passed in as folder is deleted
				// directly.
				if (files==null || files.length==0) {
					subfolders.pop();
					if (!workingFile.delete())
						return;
					continue;
				}
				for (File file : files) {
					if (file.isDirectory()) {
						subfolders.add(file);
					} 
					else {
						if (!file.delete())
							return;
					}
				}
			}
		}
		catch(Exception e) {}
	}
	/**
	 * Create a temporary directory under system tmp directory
	 * @return The File generated
	 */
	public static File createTempDir(String prefix, String suffix) throws IOException {
		// createTempFile reserves a unique name in the system temp folder; the file is then
		// replaced by a directory of the same name.
		File tmpdir = File.createTempFile(prefix, suffix);
		tmpdir.delete();tmpdir.mkdir();
		return tmpdir;
	}
	public static String getSystemTempDir() {
		return System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
	}
	/**
	 * Both paths are made canonical first, so ".." parts and links are resolved before comparing.
	 * The trailing separator stops a sibling such as /tmp/outX from matching base /tmp/out.
	 */
	private static void checkInsideDir(File baseDir, File target, String entryName) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
			throw new IOException(String.format("Entry %s is outside of the target folder", entryName));
		}
	}
	/**
	 * Extracts one file entry and returns the written file. Directory entries are rejected, and an
	 * unknown name throws IllegalArgumentException.
	 */
	public static File extractFromZip(ZipFile zip, String entryName, File targetDir, String fileNamePrefixIfNoFolderSpecified) throws IOException {
		ZipEntry entry = zip.getEntry(entryName);
		if (entry==null) {
			throw new IllegalArgumentException(String.format("%s not exists", entryName));
		}
		// A missing or null targetDir is replaced by a new temp directory named with the given
		// prefix.
		if (targetDir==null || !targetDir.exists()) {
			targetDir = createTempDir(fileNamePrefixIfNoFolderSpecified, "");
			targetDir.deleteOnExit();
		}
		BufferedOutputStream fout = null;
		String targetFileName = targetDir.getAbsolutePath() + File.separator + entry.getName();
		if (!entry.isDirectory()) {
			File newF = new File(targetFileName);
			checkInsideDir(targetDir, newF, entry.getName());
			// mkdirs followed by delete creates the parent folders and removes the leaf directory,
			// so the FileOutputStream can create the file there.
			newF.mkdirs();
			newF.delete();
			InputStream zipinStream = null;
			try {
				zipinStream = zip.getInputStream(entry);
				fout = new BufferedOutputStream(new FileOutputStream(newF));
				byte buf[] = new byte[1024];
				int RC = -1;
				while ((RC = zipinStream.read(buf)) > 0) {
					fout.write(buf, 0, RC);
				}
				return newF;
			}
			finally {
				if (fout !=null)
					try {
						fout.close();
					} catch(Exception e1) {}
				if (zipinStream !=null )
					try {
						zipinStream.close();
					} catch(Exception e1) {}
			}
		}
		else {
			throw new RuntimeException(String.format("Folder extraction (%s) is not supported", entryName));
		}
	}
	/**
	 * Entry names are taken relative to the parent of directory, so the directory's own name is
	 * kept. For /data/docs/a.txt the entry is "docs/a.txt", or "x/docs/a.txt" with prefix "x".
	 * Without a parent, names are relative to directory itself.
	 */
	public static void addADirToZip(File directory, ZipOutputStream zOutStrm, String prefix) throws IOException {
		final int BUFFER_LEN = 1024;
		byte[] buffer = new byte[BUFFER_LEN];
		Deque<File> queue = new LinkedList<File>();
		queue.push(directory);
		URI baseURI = null;
		File parentDir = directory.getAbsoluteFile().getParentFile();
		if (parentDir != null && parentDir.exists()) {
			baseURI = parentDir.toURI();
		}
		else {
			baseURI = directory.toURI();
		}
		// A slash is appended to the prefix so it always forms a separate path level.
		if (prefix!=null && !prefix.endsWith("/"))
			prefix += "/";
		while (!queue.isEmpty()) {
			directory = queue.pop();
			File[] files = directory.listFiles();
			if (files==null)
				continue;
			for (File file : files) {
				String name = (prefix!=null? prefix: "")+ baseURI.relativize(file.toURI()).getPath();
				System.out.printf("Adding %s\n", name);
				if (file.isDirectory()) {
					queue.push(file);
					//Create a directory since a directory can be an entry
					name = name.endsWith("/")? name : name +"/";
					zOutStrm.putNextEntry(new ZipEntry(name));
				}
				else {
					//Create a zip entry for a file
					zOutStrm.putNextEntry(new ZipEntry(name));
					InputStream inputStream = new FileInputStream(file);
					try {
						int wLen = 0;
						while ((wLen=inputStream.read(buffer))>0) {
							zOutStrm.write(buffer, 0, wLen);
						}
					}
					finally {
						inputStream.close();
					}
				}
				zOutStrm.closeEntry(); //close the entry
			}
		}
	}

	/**
	 * A null f writes an empty entry under the given name.
	 */
	public static void addAFileToZip(File f, String f2AddInTheZipFile, ZipOutputStream zOutStrm) throws IOException {
		final int BUFFER_LEN = 1024;
		byte[] buffer = new byte[BUFFER_LEN];
		System.out.printf("Adding %s\n", f2AddInTheZipFile);
		zOutStrm.putNextEntry(new ZipEntry(f2AddInTheZipFile));
		if (f==null) { //it is a empty file
			zOutStrm.closeEntry();
			return;
		}
		InputStream inputStream = new FileInputStream(f);
		try {
			int wLen = 0;
			while ((wLen=inputStream.read(buffer))>0) {
				zOutStrm.write(buffer, 0, wLen);
			}
		}
		finally {
			inputStream.close();
		}
		zOutStrm.closeEntry(); //close the entry
	}


	
	/**
	 * Return directories only
	 */
	public static File[] listOnlyDirectory(File folder) {
		if (folder==null) return null;
		File[] files = folder.listFiles(new FileFilter() {
		
			public boolean accept(File file) {
				if (file.isDirectory()) {
					return true;
				}
				return false;
			}
		}); 
		return files;
	}

	/**
	 * Return entries whose names end with one of the given suffixes
	 */
	public static File[] listOnlyCertainNames(File folder, final String... names) {
		if (folder==null) return null;
		File[] files = folder.listFiles(new FilenameFilter() {
		
			public boolean accept(File dir, String name) {
				for (String n : names) {
					if (name.endsWith(n))
						return true;
				}
				return false;
			}
		}); 
		return files;
	}

	/**
	 * Return files only
	 */
	public static File[] listOnlyFiles(File folder) {
		if (folder==null) return null;
		File[] files = folder.listFiles(new FileFilter() {
		
			public boolean accept(File file) {
				if (!file.isDirectory()) {
					return true;
				}
				return false;
			} 
		});
		return files;
	}	

	/**
	 * @return return the propert version of relative path
	 */
	public static String extractRelativePath(File f, String baseDirPath) {
		// baseDirPath must be a leading part of f's absolute path, as the first
		// baseDirPath.length() characters are cut off as they are. For "C:\base\sub\f.txt" and
		// "C:\base" the result is "/sub/f.txt".
		if (baseDirPath==null || f==null) return null;
		String relpath = f.getAbsolutePath();
		relpath = relpath.substring(baseDirPath.length()).replace('\\', '/');
		return relpath;
	}

	/**
	 * The target is created or overwritten; the input stream is closed before the output stream.
	 */
	public static void copyFiles(File srcFile, File tgtLocalCopyFile) throws IOException {
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			inStream = new BufferedInputStream(new FileInputStream(srcFile));
			byte[] buf = new byte[1024];
			int wLen = 0;
			outStream = new BufferedOutputStream(new FileOutputStream(tgtLocalCopyFile));
			while((wLen=inStream.read(buf))>0) {
				outStream.write(buf, 0, wLen);
			}
		}
		finally {
			if (inStream!=null)
				try {
					inStream.close();
				} catch(Exception e) {}
			if (outStream!=null)
				try {
					outStream.close();
				} catch(Exception e) {}
		}
	}
	/**
	 * For each archive path, prints its entries, unzips it into tmp2 under the working directory
	 * and then deletes that folder again.
	 */
	public static void main(String[] args) {
		if (args!=null) {
			for (String arg: args) {
				zipFileInfo(arg);
				String tmpDir = System.getProperty("user.dir") + File.separator + "tmp2";
				try {
					unzip(arg, tmpDir);
				} catch (IOException e) {
					e.printStackTrace();
				}
				deleteFolder(new File(tmpDir+""));
			}
		}
	}
}
