package app.source;

/**
 * The source (package) that a group of widget list entries comes from.
 */
public class ContentSource {
    public final String sourceId;

    public ContentSource(String sourceId) {
        this.sourceId = sourceId;
    }
}
