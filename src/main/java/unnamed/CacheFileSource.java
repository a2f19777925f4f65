package unnamed;

import java.io.File;

/**
 * Supplies a file.
 */
public interface CacheFileSource
{
	
	/**
	 * @return the file
	 */
	File getFile();
}
