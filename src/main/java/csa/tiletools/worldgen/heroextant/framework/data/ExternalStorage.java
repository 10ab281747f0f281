/*
 * Reads a named file as a string, lists file names, and writes a string to a file; only writing
 * declares a checked failure.
 */
package csa.tiletools.worldgen.heroextant.framework.data;

import java.util.List;

public interface ExternalStorage {
	String getString(String fileName);
	List<String> getFiles();
	void writeFile(String fileName, String data) throws ExternalStorageException;
}
