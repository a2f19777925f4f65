package unnamed;

/** An item action handed to an ActionListener. */
public interface ActionEvent {
}
