package unnamed;

/** An entry of a FileRepository. */
public interface FileRecord {
}
