/*
 * Callbacks for an event on an item node, or without one.
 */
package unnamed;

import com.skrr.ness.data.DataItem;
import com.skrr.ness.nodes.ItemNode;

public interface ActionListener {

	void onAction(DataItem parent, ItemNode node, ActionEvent event) ;

	void onEvent(DataItem parent, ActionEvent event) ;

}
