/*
 * Named shape-layer content that can inspect the contents drawn around it.
 */
package unnamed;

import java.util.List;

/** A named piece of a shape layer's contents. */
public interface ContentNode {

    /** Lets the content look at the contents drawn before and after it. */
    void mergeContents(List<ContentNode> contentsBefore, List<ContentNode> contentsAfter);

    String getName();
}
