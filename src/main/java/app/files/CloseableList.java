package app.files;

import java.util.ArrayList;

/* Collects AutoCloseable resources and closes them all in order;
   cleanup errors are caught and printed so every resource is closed. */
public final class CloseableList implements AutoCloseable {

  public ArrayList closeables = new ArrayList(3);

  public final void register(Object resource) {
    // Objects that are not AutoCloseable are ignored, so any value may be passed.
    if (resource instanceof AutoCloseable) {
      closeables.add((AutoCloseable) resource);
    }
  }

  @Override
  public final void close() {
    // Closes in registration order. The list is not cleared, so a second close() closes each
    // resource again.
    for (AutoCloseable c : (ArrayList<AutoCloseable>) closeables) {
      try {
        c.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
