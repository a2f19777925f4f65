/*
 * Exercises the com.ui node tree without a game: lookup by name and path, touch dispatch and click
 * delivery, coordinate conversion through scale, anchor and rotation, controller state groups and
 * their listeners, a binding that switches an icon per state, RelationGroup visibility, and
 * per-frame actions. Trees are built by hand with the child helper, and touches are fed through
 * dispatchTouchDown followed by dispatchTouchUp on the returned owner, the same order a real input
 * source would use.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fui.tween.Action;

import org.junit.Test;

public class NodeTreeTest {

	/**
	 * Names, sizes and positions the component before attaching it, and returns the typed value
	 * that addChild gives back, so tests can keep a Label or Button reference.
	 */
	private static <T extends Component> T child(Node parent, T c, String name, float x, float y, float w, float h) {
		c.setName(name);
		c.setSize(w, h);
		c.setPosition(x, y);
		return parent.addChild(c);
	}

	private static TouchEvent touch(float x, float y) {
		TouchEvent e = new TouchEvent();
		e.x = x;
		e.y = y;
		return e;
	}

	@Test
	public void findsChildrenByNameAndPath() {
		Component root = new Component();
		Node layer = root.addChild(new Node());
		Component panel = child(layer, new Group(), "panel", 0, 0, 10, 10);
		Label title = child(panel, new Label(), "title", 0, 0, 5, 5);
		Label other = child(root, new Label(), "title", 0, 0, 5, 5);

		// With two nodes named title, find returns the one directly under root, not the one nested
		// below panel.
		assertSame(other, root.find("title"));
		// The path search reaches panel even though panel sits under an unnamed Node.
		assertSame(title, root.findChild("panel", "title"));
		assertNull(root.findChild("panel", "missing"));

		title.removeFromParent();
		assertNull(root.findChild("panel", "title"));
		assertTrue(title.isRemoved());
	}

	@Test
	public void touchGoesToTheTopmostTouchableVisibleNode() {
		Component root = new Component();
		root.setSize(100, 100);
		Button below = child(root, new Button(), "below", 0, 0, 50, 50);
		Button above = child(root, new Button(), "above", 10, 10, 50, 50);
		Array<String> clicks = new Array<>();
		below.addClickListener(b -> clicks.add("below"));
		above.setOnClick(b -> clicks.add("above"));

		// above was added after below and overlaps it at (20,20), so above is the topmost hit.
		assertSame(above, root.hitTest(20, 20));
		TouchEvent e = touch(20, 20);
		Component owner = root.dispatchTouchDown(e);
		assertSame(above, owner);
		owner.dispatchTouchUp(e);

		// While above is untouchable, and again while it is hidden, the same touch goes to below
		// and clicks it.
		above.setTouchable(false);
		e = touch(20, 20);
		root.dispatchTouchDown(e).dispatchTouchUp(e);
		above.setTouchable(true);
		above.setVisible(false);
		e = touch(20, 20);
		root.dispatchTouchDown(e).dispatchTouchUp(e);

		above.setVisible(true);
		e = touch(20, 20);
		root.dispatchTouchDown(e);
		e.x = 90;
		// The touch is released at x=90, outside above's 10-to-60 range, so no click is recorded;
		// the list holds only the three earlier clicks.
		above.dispatchTouchUp(e);
		assertEquals("[above, below, below]", clicks.toString());
		// (80,80) is inside root's 100×100 but on no child, and root itself does not claim the
		// touch.
		assertNull(root.dispatchTouchDown(touch(80, 80)));
	}

	@Test
	public void unclaimedTouchPassesToTheNodesBelow() {
		Component root = new Component();
		Button button = child(root, new Button(), "btn", 0, 0, 50, 50);
		Array<String> seen = new Array<>();
		// The overlay is zero-sized, but its hit always answers true. It claims a touch only when
		// x is above 40; otherwise the touch falls through to the button beneath.
		Component overlay = child(root, new Component() {
			@Override
			public boolean hit(float x, float y) {
				return true;
			}

			@Override
			public boolean onTouchDown(TouchInfo t) {
				seen.add("overlay");
				return t.x > 40;
			}
		}, "overlay", 0, 0, 0, 0);
		button.addTouchListener(new TouchListener() {
			@Override
			public boolean touchDown(TouchInfo t) {
				seen.add("listener");
				return false;
			}

			@Override
			public void onClick(TouchInfo t) {
				seen.add("click");
			}
		}, true);

		// The listener's touchDown returns false, yet the button still owns the touch and then
		// gets its click.
		TouchEvent e = touch(10, 10);
		assertSame(button, root.dispatchTouchDown(e));
		button.dispatchTouchUp(e);
		// At x=45 the overlay claims the touch, so the button's listener never sees it.
		assertSame(overlay, root.dispatchTouchDown(touch(45, 10)));
		assertEquals("[overlay, listener, click, overlay]", seen.toString());
	}

	@Test
	public void convertsCoordinatesThroughScaleRotationAndAnchor() {
		Component root = new Component();
		Component a = child(root, new Group(), "a", 100, 50, 40, 20);
		a.setScale(2);
		Component b = child(a, new Group(), "b", 15, 10, 10, 10);
		// The anchor is b's center, and b's position places that center at (15,10) in a's space.
		b.setAnchor(0.5f, 0.5f, true);
		b.setRotation(90);

		// b's center (5,5) maps to (15,10) in a; doubled by a's scale and offset by (100,50), that
		// gives (130,70).
		Vector2 w = b.localToWorld(5, 5);
		assertEquals(130, w.x, 1e-4);
		assertEquals(70, w.y, 1e-4);
		// After the 90-degree rotation, the offset (5,0) from the center becomes (0,-5), which a's
		// scale doubles to (0,-10); hence y is 60.
		w = b.localToWorld(10, 5);
		assertEquals(130, w.x, 1e-4);
		assertEquals(60, w.y, 1e-4);
		Vector2 l = b.worldToLocal(130, 60);
		assertEquals(10, l.x, 1e-4);
		assertEquals(5, l.y, 1e-4);

		// The arguments are fractions of a's size: (0.5·40, 0.5·20) = (20,10), scaled by 2 to
		// (40,20) and offset by (100,50) to (140,70).
		Vector2 c = root.convertFromNode(a, 0.5f, 0.5f);
		assertEquals(140, c.x, 1e-4);
		assertEquals(70, c.y, 1e-4);
		Vector2 p = a.localPositionOf(b);
		assertEquals(15, p.x, 1e-4);
		assertEquals(10, p.y, 1e-4);
		// hit takes world coordinates. b covers x 120 to 140 and y 60 to 80 there, so x=119 falls
		// just outside.
		assertTrue(b.hit(130, 65));
		assertTrue(!b.hit(119, 65));

		// Moving b to a new parent keeps its world place, so its position in root becomes its
		// world center (130,70).
		b.moveToParent(root);
		assertSame(root, b.parent);
		assertEquals(130, b.getX(), 1e-4);
		assertEquals(70, b.getY(), 1e-4);
	}

	@Test
	public void controllerSwitchesStateAndTellsListeners() {
		Component c = new Component();
		c.controller.addGroup("c1", "normal", "reward");
		Array<String> heard = new Array<>();
		c.stateMachine.addListener((owner, group, gi, state, index, post) -> heard.add(group + ":" + state + ":" + index + ":" + post));

		// A new group starts on its first page, index 0.
		assertEquals(0, c.controller.getState("c1"));
		c.controller.setState("c1", "reward");
		// Setting index 1 again, which is already current, adds no listener entry.
		c.stateData.setStateIndex("c1", 1);
		c.controllers.select("c1", "normal");
		// The unknown page name guide becomes index 2, so setPage extends the group.
		c.controller.setPage("c1", "guide");
		assertEquals("guide", c.controller.getValue("c1"));
		assertEquals(2, c.stateMachine.groups.get("c1").getIndex());
		// trigger reports the current state once more, this time with post set to true.
		c.controller.trigger(0, "guide");
		assertEquals("[c1:reward:1:false, c1:normal:0:false, c1:guide:2:false, c1:guide:2:true]", heard.toString());
	}

	@Test
	public void iconBindingSetsTheIconOfEachState() {
		Component target = new Component();
		target.controller.addGroup("c1", "normal", "reward");
		String[] icon = {"ui/normal"};
		Component button = new Component() {
			@Override
			public void setUrl(String url) {
				icon[0] = url;
			}

			@Override
			public String getUrl() {
				return icon[0];
			}
		};
		StateData.StringValue reward = new StateData.StringValue();
		reward.text = "ui/reward";
		// The binding maps page index 1 to the reward icon.
		StateData data = new StateData(StateData.BindingType.Icon, target.stateMachine.groups.get("c1").id, 2, null,
				new int[] {1}, new Object[] {reward});
		new WidgetBinder(new StateData[] {data}, button, target);

		target.controller.setState("c1", "reward");
		assertEquals("ui/reward", icon[0]);
		// Going back to a page with no entry restores the icon the button held when the binding
		// was created.
		target.controller.setState("c1", "normal");
		assertEquals("ui/normal", icon[0]);
	}

	@Test
	public void relationGroupTracksItsChildrenAgainAfterReattaching() {
		Component root = new Component();
		RelationGroup group = child(root, new RelationGroup(), "group", 0, 0, 10, 10);
		Component related = child(group, new Component(), "related", 5, 5, 1, 1);
		related.pageIndex = 0;
		group.buildEntries();
		group.removeFromParent();
		root.addChild(group);
		// Entries are rebuilt after the group is attached again; the check below is that the
		// related child still follows the group afterwards.
		group.buildEntries();

		group.setVisible(false);
		assertFalse(related.isVisible());
	}

	@Test
	public void stepRunsActionsUntilTheyFinish() {
		Component root = new Component();
		Node n = root.addChild(new Node());
		int[] frames = new int[1];
		n.runAction(new Action() {
			@Override
			public boolean act(float delta) {
				target.translate(delta, 0);
				// The action ends by returning true on its second frame.
				return ++frames[0] == 2;
			}
		});
		root.step(1);
		root.step(1);
		// The third step no longer runs the finished action, so x stays at 2 and the node has no
		// actions left.
		root.step(1);
		assertEquals(2, frames[0]);
		assertEquals(2, n.getX(), 0);
		assertTrue(!n.hasActions());
	}
}
