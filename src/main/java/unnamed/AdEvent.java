package unnamed;

/** An ad event handed to a ResultCallback. */
public interface AdEvent {
}
