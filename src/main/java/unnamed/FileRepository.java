/*
 * Looks up, creates and saves file records keyed by path.
 */
package unnamed;

public interface FileRepository {

    FileRecord find(String path);

    FileRecord create(String path);

    void save(FileRecord file);

}
