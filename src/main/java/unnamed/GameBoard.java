/*
 * Runs a board of fifteen parking slots. It mirrors player.parkManager's slot data into ParkSlot
 * records and their MergeItem nodes, and turns drags into move, merge, swap, sell or
 * send-to-runway requests. Most actions ask parkManager first and change slot flags and animations
 * only when the result is not failed, so syncSlots can rebuild the view from the manager's data at
 * any time. MergeItem calls back through onDragStart, onDragMove, onDrop and onDragEnd. A
 * Scheduler ticked from onUpdate runs the gift-box spawn task and the checks that show or remove
 * the finger hints.
 */
package unnamed;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.pribenia.mergemonster.MainScene;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.ResultCode;
import com.pribenia.mergemonster.ValueConfig;
import com.pribenia.mergemonster.data.ParkManager;
import com.pribenia.mergemonster.data.ParkingData;
import com.pribenia.mergemonster.ui.FairySkillDialog;
import com.pribenia.mergemonster.ui.FreeParkDialog;
import com.pribenia.mergemonster.ui.FreeRunwayPopup;
import com.pribenia.mergemonster.ui.HoldAnimator;
import com.pribenia.mergemonster.ui.MonsterUpgradePopup;
import com.ui.Button;
import com.ui.Component;
import com.ui.LayoutUtils;
import com.ui.Scheduler;
import com.ui.TouchInfo;
import com.ui.TouchListener;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

public class GameBoard extends Component implements ParkManager.ParkListener
{
	/**
	 * A slot's flags mirror ParkManager. idle means no monster or box, and monsterId is then -1.
	 * busy means the monster is out on the runway. hasGiftBox is set while the slot holds a gift box:
	 * bindGiftBox sets it, and clearGiftBoxes and openGiftBox clear it. Drag, merge, run and
	 * random picks all skip slots that are busy or hold a gift box.
	 */
	public class ParkSlot
	{
		// ===== 状态 =====
		int index;            // 停车位逻辑索引（0~14）
		/**
		 * Set by updateDropHighlight only for the slot under the dragged monster, and only when
		 * that slot is not busy. onDrop clears it on every slot.
		 */
		boolean highlighted;  // 是否高亮（拖拽目标提示）

		/**
		 * Level drawn by monsterNode, or -1 when empty. While a gift box is bound it holds the id
		 * of the boxed monster.
		 */
		int monsterId;

		boolean busy;         // 正在跑道上
		/**
		 * Box type of the bound gift box, 0 when there is none. syncSlots compares it with the
		 * manager's boxType to decide whether to build a new box node, and pickRandomSlot skips
		 * any non-zero value.
		 */
		int giftType;

		boolean idle = true;      // 空位（无怪物）
		boolean selected = false;
		boolean pending = false;   // 准备拖拽（已确认点中）
		boolean merging = false;  // 正在合并
		boolean hasGiftBox = false;

		/**
		 * Whether parkManager counts this index as an open park. setParkCount and syncSlots reset
		 * closed slots and may hide their nodes.
		 */
		boolean active = false;

		// ===== 显示节点 =====
		MergeItem monsterNode = null;

		/**
		 * Clears only the interaction flags and marks the slot empty. busy, monsterId, giftType
		 * and the node are untouched, so callers reset those themselves.
		 */
		void resetState()
		{
			idle = true;
			selected = false;
			pending = false;
			merging = false;
			hasGiftBox = false;
		}

		/**
		 * Puts the slot into the plain standing state. hasGiftBox is cleared but giftType and any
		 * GiftBox child nodes stay.
		 */
		void markOccupied()
		{
			idle = false;
			selected = true;
			merging = false;
			busy = false;
			hasGiftBox = false;
		}

		void markPending()
		{
			pending = true;
		}

		/**
		 * Redraws the node at monsterId and returns it to a standing, occupied slot.
		 * onMonsterAdded and openGiftBox use it once the manager reports the new monster.
		 */
		void refreshMonster()
		{
			monsterNode.setItemLevel(monsterId);
			monsterNode.setStandIdle();
			idle = false;
			markOccupied();
			monsterNode.resetStand();
		}

		/**
		 * Empties the display and the id. idle, busy and the gift-box flags are left as they are,
		 * so reset and syncSlots set those afterwards.
		 */
		void clearMonster()
		{
			monsterId = -1;
			monsterNode.setItemLevel(-1);
			monsterNode.resetPose();
			clearTweens();

			selected = false;
			pending = false;
			merging = false;
		}

		void clearTweens()
		{
			monsterNode.releaseDrag();
		}

		/**
		 * When the runway still shows a unit for this index, it is removed with a hover animation.
		 * busy is cleared in every case. releaseSlotFromRunway returns early for an idle slot, so
		 * for an idle slot only busy changes.
		 */
		void returnFromRunway()
		{
			if (isOnRunway(index)) {
				releaseSlotFromRunway(index);
			}
			busy = false;
		}

		/**
		 * The order matters. returnFromRunway runs first while monsterId is still set, and
		 * releaseSlotFromRunway's markOccupied sets idle to false. That is why idle = true comes
		 * last, after the monster and the boxes are cleared.
		 */
		void reset()
		{
			returnFromRunway();
			clearMonster();
			clearTweens();
			clearGiftBoxes();
			idle = true;
		}

		/**
		 * The box is added as a child of monsterNode.standNode at the spine's position. The
		 * monster level is not cleared here, so callers clear it first. The node is returned so
		 * the caller can choose playAppear or playHop.
		 */
		GiftBox bindGiftBox(int monsterId, int type)
		{
			idle = false;
			this.monsterId = monsterId;
			this.hasGiftBox = true;
			this.giftType = type;
			GiftBox node = new GiftBox(GameBoard.this, index, monsterId, type);
			node.setPosition(monsterNode.spineX, monsterNode.spineY);
			node.setName("GiftBox");
			monsterNode.standNode.addChild(node);
			return node;
		}

		/**
		 * Box nodes are found by the name "GiftBox" that bindGiftBox gives them. The flags are
		 * cleared even when standNode is null.
		 */
		void clearGiftBoxes()
		{
			hasGiftBox = false;
			giftType = 0;
			if(monsterNode.standNode == null){
				return;
			}
			for(Component item : monsterNode.standNode.getChildren()) {
				if (item.getName() != null && item.getName().equals("GiftBox")) {
					item.remove();
				}
			}
		}
	}

	/**
	 * Scratch rectangles shared by findOverlapSlot, canDropOnPark and overlapsArea. Each call
	 * overwrites both, so a result must be used before the next test runs.
	 */
	static Rectangle tmpRect = new Rectangle();
	static Rectangle tmpRect2 = new Rectangle();

	/**
	 * Filled in index order 0 to 14, so slots.items[i].index equals i. slotsByIndex holds the same
	 * slots for lookup by index.
	 */
	Array<ParkSlot> slots = new Array<>(ParkSlot.class);

	/**
	 * Last open count applied by setParkCount. It starts at 0, so a first call with 0 returns at
	 * once.
	 */
	int parkCount;
	/**
	 * Index of the slot being dragged, or -1. canSelectSlot refuses a new pick while it is set,
	 * and onDrop clears it.
	 */
	int hoverIndex = -1;
	/**
	 * Ticked by onUpdate. It holds the named tasks "setupGiftBox", "CheckFinger" and
	 * "CheckFingerDisappear", and schedule(name, delay) re-times a task by its name.
	 */
	Scheduler scheduler = new Scheduler();
	IntMap<ParkSlot> slotsByIndex = new IntMap<>();

	/**
	 * Read from scene when the field initializer runs, so scene must already be a GameStage at
	 * that point.
	 */
	Player player = ((GameStage)scene).player;

	RunwayPanel runway;
	Component areaNode;
	Component runwayStartNode;

	Component overlayNode;
	HoldAnimator bigMouthNode;

	private Component freeParkNode;
	private IntArray candidateIndexes = new IntArray();

	/**
	 * Finger that moves from a monster to the runway start, or null. guideState is 1 while it
	 * serves as the add-monster hint, 2 while it serves as the runway hint with the runway slot
	 * highlighted, and 0 when no hint is shown.
	 */
	private Component fingerHint;
	private int guideState;

	/**
	 * Finger over m_buyBtn1. It exists only while canShowBuyGuide holds.
	 */
	private Component rightFingerHint;

	/**
	 * Finger over freeParkNode. While it is visible, canShowFingerGuide blocks the runway finger.
	 */
	private Component parkFingerNode;
	/**
	 * Added to the stage and parented to the board. It holds the fly-in nodes from
	 * playMonsterEnterAnim, and onHide parents it to the board again.
	 */
	private Component parkLayer;

	@Override
	public void onCreate(JsonValue initVal)
	{
		parkLayer = new Component();
		SceneUtils.addToStage(parkLayer);
		parkLayer.setParent(this);

		runway = SceneUtils.find("run");

		bigMouthNode = SceneUtils.find("m_bigMouthNode");
		areaNode = bigMouthNode.find("m_area");

		// Both buy buttons buy through onTouchPark, and the button's center is the start point of
		// the fly-in.
		Button buyBtn = SceneUtils.find("m_buyBtn");
		buyBtn.addClickListener((Button button) -> {
			onTouchPark(button.getPoint(0.5f, 0.5f));
		});

		Button buyBtn1 = SceneUtils.find("m_buyBtn1");
		buyBtn1.addClickListener((Button button) -> {
			onTouchPark(button.getPoint(0.5f, 0.5f));
		});

		freeParkNode = find("m_freePark");
		runwayStartNode = SceneUtils.find("run", "m_runwayStart");

		// 收集所有停车位槽节点
		for (int i = 0; i < 15; i++)
		{
			// Nodes m_item1 to m_item15 map to indices 0 to 14. Each slot starts active and empty,
			// and setParkCount and syncSlots then correct it from parkManager.
			MergeItem monster = find("m_item" + (i + 1));
			monster.setup(i, this);

			ParkSlot slot = new ParkSlot();
			slot.monsterNode = monster;
			slot.resetState();
			slot.active = true;
			slot.monsterId = -1;
			slot.index = i;
			slots.add(slot);
			slotsByIndex.put(i, slot);
		}

		// Placed in overlayNode. pauseSlots moves it back to the board and resumeSlots returns it.
		freeParkNode.moveTo(overlayNode);
		freeParkNode.setOrigin(0.5f, 0.5f);
		// Pressing scales the button to 0.95. Release restores the scale and opens FreeParkDialog
		// when free park counting is enabled, otherwise FairySkillDialog. Cancel only restores the
		// scale.
		freeParkNode.addTouchListener(new TouchListener(){

			@Override
			public boolean onTouchDown(TouchInfo evt){
				freeParkNode.setScale(0.95f);
				return true;
			}

			@Override
			public void onTouchUp(TouchInfo evt){
				freeParkNode.setScale(1f);
				if(player.gameApp.valueConfig.freeParkCount.isEnabled()) {
					((GameStage)scene).tagHelper.tracker.logFreeBaset(3,1);
					scene.getDialogLayer().showDialog(FreeParkDialog.class);
				}else{
					scene.getDialogLayer().showDialog(FairySkillDialog.class);
				}
			}

			@Override
			public void onTouchCancel(TouchInfo evt){
				freeParkNode.setScale(1f);
			}

			@Override
			public void onTouchMove(TouchInfo evt){

			}

		}, true);

		// setParkCount calls syncSlots only when the count differs from parkCount. The explicit
		// syncSlots covers the case where the open count is 0.
		setParkCount(player.parkManager.getOpenCount(), false);
		syncSlots();

		int count = player.parkManager.getLuckyBoxCount();
		// The first box comes after 2 s when the lucky box count is 0 or less, otherwise after 0.5
		// s. The AddLuckyBox event sets this task, by its name, to 0.5 s.
		scheduler.schedule(count <= 0 ? 2 : 0.5f, ()->spawnGiftBox(), "setupGiftBox", -1);
	}

	// 点击购买怪物
	public void onTouchPark(Vector2 point)
	{
		// Ok buys, GoldNotEnough shows the gold prompt, and LackAvailablePark offers a free park
		// or a tip. Any other code does nothing.
		ResultCode rc = player.parkManager.checkAddMonster();
		if (rc == ResultCode.Ok) {
			// The id of the priciest gold-buyable monster goes to the upgrade popup. The popup's
			// listener passes the player's choice to applyFreeUpgrade, and no fly-in is played on
			// this path.
			int monsterId = player.monsterManager.getPriciestGoldBuyable().getId();
			if (player.freeMonsterUpgradeManager.canShow()) {
				player.adManager.refreshLeftPopSplitTime();
				MonsterUpgradePopup popup = scene.getDialogLayer().showDialog(MonsterUpgradePopup.class, monsterId, true);
				popup.setListener(choice -> player.freeMonsterUpgradeManager.applyFreeUpgrade(monsterId, choice));
			}
			else {
				// parkManager picks the park index, and the fly-in starts at the tapped button.
				ParkManager.SpawnResult result = player.parkManager.spawnMonster();
				playMonsterEnterAnim(point.x, point.y, result.parkIndex, result.monsterId);
			}
		}
		else if (rc == ResultCode.GoldNotEnough) {
			((MainScene)scene.getDialogLayer()).showGoldLack();
		}
		else if (rc == ResultCode.LackAvailablePark) {
			// When passive free parks are enabled, FreeParkDialog opens with argument 1. Otherwise
			// the NoPlaces tip is shown.
			if (player.gameApp.valueConfig.freeParkCount.isPassiveEnabled()) {
				((GameStage)scene).tagHelper.tracker.logFreeBaset(3,2);
				scene.getDialogLayer().showDialog(FreeParkDialog.class, 1);
			}
			else {
				scene.getDialogLayer().showTip("NoPlaces");
			}
		}
	}

	void setParkCount(int count, boolean anim)
	{
		// When the count is unchanged, nothing happens, not even the label animation.
		if (parkCount == count) {
			return;
		}
		parkCount = count;

		// Two passes over the slots. The first clears active on all of them. The second recomputes
		// it from isParkValid and resets slots that are closed, which pulls their monsters off the
		// runway and empties them.
		for(int i = 0; i < slots.size; i++){
			ParkSlot slot = slots.items[i];
			slot.active = false;
		}

		for(int i = 0; i < slots.size; i++){
			ParkSlot slot = slots.items[i];
			slot.active = player.parkManager.isParkValid(i);
			if(slot.active == false){
				slot.reset();
			}
		}

		boolean free = player.gameApp.valueConfig.freeParkCount.isEnabled();
		// There are two display modes. The first applies when free parks are disabled and the
		// player is VIP, or when the level is below 5: the labels show count and count + 1 (not
		// past 15), the free-park button is hidden, and only open slots are shown. Example: count
		// 6 gives "6" and "7". In the second mode both labels read count + 1 ("7" for count 6) and
		// the button is shown.
		if(((!free && player.vipManager.isVip()) || player.getLevel() < 5)){

			// 显示已购买节点
			dataNode.setData("count", "" + count, anim);

			// 显示下阶段购买节点
			int nextCount = count + 1;
			if (nextCount <= 15) {
				dataNode.setData("free", "" + nextCount, anim);
			}

			// 只显示已经购买的怪物
			freeParkNode.setVisible(false);
			for (int i = 0; i < slots.size; i++) {
				ParkSlot slot = slots.get(i);
				slot.monsterNode.setVisible(slot.active);
			}
		}else {

			// 显示已购买节点
			dataNode.setData("count", "" + (count + 1), anim);

			// 下阶段购买节点也是显示的
			dataNode.setData("free", "" + (count + 1), anim);
			freeParkNode.setVisible(true);

			// 隐藏多余的怪物节点
			for (int i = 0; i < slots.size; i++) {
				ParkSlot slot = slots.items[i];
				if (slot.active == false && slot.monsterNode.isVisible()) {
					slot.monsterNode.setVisible(false);
					// Each closed slot hidden in this pass hands its depth to freeParkNode. The
					// button ends at the depth of the highest-index slot hidden in this pass.
					freeParkNode.setZIndex(slot.monsterNode.depth);
				} else if (slot.active) {
					slot.monsterNode.setVisible(true);
				}
			}
		}

		// 立即同步状态
		syncSlots();
	}

	/**
	 * Rebuilds each slot from parkManager.getSlots. A closed or empty entry resets the slot, a
	 * non-zero boxType gives a gift box, and any other entry gives a monster that is running or
	 * standing. Animations start only when the displayed state differs, so a repeat call with
	 * unchanged data leaves running and standing monsters alone.
	 */
	private void syncSlots()
	{
		Array<ParkManager.ParkSlotInfo> slotList = player.parkManager.getSlots();
		// Staggers the hops of newly bound boxes by 0.2 s each. The third new box in one pass
		// starts after 0.4 s.
		int boxIndex = 0;
		for (int i = 0; i < slotList.size; i++)
		{
			ParkManager.ParkSlotInfo data = slotList.get(i);
			ParkSlot slot = getSlot(data.index);

			// active comes from data.valid before reset, and reset leaves the slot idle.
			if (!data.valid || data.monsterId == -1)
			{
				slot.active = data.valid;
				slot.reset();

				continue;
			}
			slot.active = true;
			slot.idle = false;

			// A box entry pulls any runway unit back first.
			if (data.boxType != 0)
			{
				slot.returnFromRunway();
				// Compared before clearMonster, which sets monsterId to -1.
				boolean same = slot.giftType == data.boxType && slot.monsterId == data.monsterId;
				slot.clearMonster();

				// Existing box nodes are kept only when both the box type and the monster match.
				if (same == false)
				{
					slot.clearGiftBoxes();
				}

				slot.monsterId = data.monsterId;
				slot.hasGiftBox = true;
				slot.idle = false;

				// When the box did not match, clearGiftBoxes has set giftType to 0, so a new box
				// is bound here. A matching box keeps its node and is not rebound.
				if (slot.giftType != data.boxType)
				{
					GiftBox node = slot.bindGiftBox(data.monsterId, data.boxType);
					float hoverTime = 4f;
					// Types 4 and 5 hop with a hover time of -1. The other types use 4 s.
					if(data.boxType == 4 || data.boxType == 5){
						hoverTime = -1f; // 常驻
					}
					node.playHop(hoverTime, 0.2f * boxIndex);
					boxIndex++;
				}
			}
			else
			{
				// A monster entry removes any leftover box nodes first.
				slot.clearGiftBoxes();
				// 同步monster

				if (slot.monsterId != data.monsterId)
				{
					// A different monster is redrawn, then either put on the runway at the stored
					// passTime or stood in its slot. When the entry is neither running nor
					// standing, only the level changes.
					slot.clearTweens();

					slot.monsterId = data.monsterId;
					slot.monsterNode.setItemLevel(slot.monsterId);
					slot.monsterNode.setStandIdle();

					if (data.running)
					{
						slot.returnFromRunway();
						slot.busy = true;
						slot.monsterNode.playMoveBack();
						runway.addMonster(slot.index, slot.monsterId, data.passTime);
					}
					else if (data.stand)
					{
						slot.returnFromRunway();
						slot.markOccupied();
						slot.monsterNode.resetStand();
					}
				}
				else
				{
					// For the same monster, only a change between running and standing does any
					// work. A monster that is already busy is not re-added to the runway.
					if (data.running && slot.busy == false)
					{
						slot.returnFromRunway();
						slot.busy = true;
						slot.monsterNode.playMoveBack();
						runway.addMonster(slot.index, slot.monsterId, data.passTime);
					}
					else if (data.stand && slot.busy == true)
					{
						slot.returnFromRunway();
						slot.markOccupied();
						slot.monsterNode.resetStand();
					}
				}
				slot.idle = false;
			}
		}
	}

	@Override
	protected void onLoad(JsonValue initValue)
	{
		// Hosts freeParkNode and is the frame that boundsBetween uses in the drop tests.
		overlayNode = new Component();
		addChild(overlayNode);
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();

		player.registerEvent(this, Player.EventType.AddLuckyBox, () -> {

			// A new lucky box sets the gift-box timer to 0.5 s and restarts its count.
			scheduler.schedule("setupGiftBox", 0.5f);
		});
		// Hides the runway finger and applies the new open count with label animation.
		player.registerEvent(this, Player.EventType.ParkCountChange, () -> {
			hideFingerHint();
			setParkCount(player.parkManager.getOpenCount(), true);
		});
		// Gives the board onMonsterAdded and onEntryChanged callbacks. onDispose removes the
		// listener.
		player.parkManager.addListener(this);

		this.refreshBuyHint();

		// 定时检查指引显示
		this.scheduler.schedule(2, ()->{
			this.updateRunwayHint();
			this.updateParkGuide();
			this.scheduler.schedule(0.35f, ()->{
				this.updateFingerHint();
				this.updateParkFinger();
				this.refreshBuyHint();
			}, "CheckFingerDisappear", -1);
		}, "CheckFinger", -1);
	}

	/**
	 * Returns the index of the highest monsterId among active, non-busy slots without a box.
	 * Because the test is strict, ties keep the lowest index, and idle slots with -1 never beat
	 * the start value. Example: ids [3, -1, 7, 7] give index 2. The result is -1 when no slot
	 * qualifies.
	 */
	private int findBestMonsterIndex()
	{
		int bestIndex = -1;
		int bestMonsterId = -1;
		for (int i = 0; i < this.slots.size; i++)
		{
			ParkSlot slot = this.slots.get(i);
			if (slot.active && !slot.busy && !slot.hasGiftBox)
			{
				if (slot.monsterId > bestMonsterId)
				{
					bestMonsterId = slot.monsterId;
					bestIndex = slot.index;
				}
			}
		}
		return bestIndex;
	}

	/**
	 * True when the general guide gate passes and the runway has a free slot.
	 */
	private boolean canShowAddMonsterFinger()
	{
		if (!this.canShowFingerGuide()) {
			return false;
		}

		if (runway.hasFreeSlot() == false) {
			if (LayoutUtils.debug) {
				LayoutUtils.logDebug("TagHelper", "not allowFingerShow: not allowAddMonster");
			}
			return false;
		}

		return true;
	}

	/**
	 * True only when the runway has no free slot, the runway limit is not reached, some monster
	 * can be picked, and the free-run config is enabled and allows the guide.
	 */
	private boolean canShowRunwayFinger()
	{
		if (!this.canShowFingerGuide()) {
			return false;
		}

		if (runway.hasFreeSlot() == true) {
			return false;
		}

		if (this.player.isRunwayLimitReached(0) == true) {
			return false;
		}

		// 是否有怪物
		int slotIndex = this.findBestMonsterIndex();
		if (slotIndex == -1) {
			return false;
		}

		ValueConfig.FreeRunCount runCount = this.player.gameApp.valueConfig.freeRunCount;
		if (!runCount.isEnabled()) {
			return false;
		}

		if (!runCount.allowGuideRunway()) {
			return false;
		}

		return true;
	}

	/**
	 * When neither hint applies, updateFingerHint removes the finger only if the general gate
	 * fails. The finger is built once and is not rebuilt while it exists.
	 */
	private void updateRunwayHint()
	{
		boolean canAddMonster = this.canShowAddMonsterFinger();
		boolean canRunMonster = this.canShowRunwayFinger();

		// 检测是否允许指引
		if(canRunMonster == false && canAddMonster == false){
			this.updateFingerHint();
			return;
		}

		// 先显示指引
		if(this.fingerHint == null){
			int slotIndex = this.findBestMonsterIndex();
			// With no monster to start from, no finger is shown, even when adding a monster is
			// allowed.
			if(slotIndex == -1){
				return;
			}
			ParkSlot parkSlot = this.getSlot(slotIndex);
			Component rect = SceneUtils.find("run", "m_runwayStart");
			Component monsterStand = parkSlot.monsterNode;
			this.fingerHint = this.loadNode("main/界面/指引/手指");
			this.fingerHint.setZIndex(200);
			this.fingerHint.playAnimation();

			// Both points are in the board's local coordinates. The loop fades in at the monster,
			// slides to the runway start in 0.5 s, holds for 1 s and fades out.
			Vector2 monsterPoint = localCenter(monsterStand, 0.5f, 0.5f);
			this.fingerHint.setPosition(monsterPoint.x, monsterPoint.y);
			this.fingerHint.setRotation(0);
			this.fingerHint.setVisible(true);

			Vector2 rectPoint = localCenter(rect, 0.5f, 0.5f);
			this.fingerHint.runTween(Tween.sequence(
				Tween.delay(0.2f),
				Tween.moveTo(0.001f, monsterPoint.x, monsterPoint.y),
				Tween.alphaTo(0.1f, 1),
				Tween.moveTo(0.5f, rectPoint.x, rectPoint.y),
				Tween.delay(1),
				Tween.alphaTo(0.1f, 0)
			).repeat(-1));

			this.guideState = 1;

			if(canRunMonster){
				this.guideState = 2;
				runway.setSlotHighlighted(true);
			}
		}
	}

	/**
	 * Blocked while a tutorial runs, while the park finger is visible, while a dialog is open, and
	 * within 2000 of the last touch, measured as frameTime minus lastTouch.getTime().
	 */
	public boolean canShowFingerGuide()
	{
		//限制引导
		if(player.guideManager.isActive()){
			return false;
		}

		if(this.parkFingerNode != null && this.parkFingerNode.isVisible()){
			if (LayoutUtils.debug) {
				LayoutUtils.logDebug("TagHelper", "not allowFingerShow:parkFingerNode visible");
			}
			return false;
		}

		long t = scene.frameTime - scene.lastTouch.getTime();
		if (t < 2000) {
			return false;
		}

		// 如果还有弹窗显示，则不显示指引
		if(scene.getDialogLayer().hasOpenDialog()){
			return false;
		}

		return true;
	}

	/**
	 * The buy finger is created once when allowed and removed and set to null as soon as
	 * canShowBuyGuide fails.
	 */
	void refreshBuyHint()
	{
		if (this.canShowBuyGuide()) {
			// 更新面板指引
			if (this.rightFingerHint == null) {
				Component buyBtn1 = SceneUtils.find("m_buyBtn1");
				this.rightFingerHint = this.loadNode("main/界面/指引/手指动画-右");
				this.rightFingerHint.setZIndex(200);
				this.rightFingerHint.setScale(0.7f);

				this.rightFingerHint.setPosition(localCenter(buyBtn1, 0.5f, 0.5f));
				this.rightFingerHint.setVisible(true);

				this.rightFingerHint.runTween(Tween.sequence(
					Tween.pulse(3),
					Tween.pause(2)
				)).repeat(-1);
			}
		}
		else {
			if (this.rightFingerHint != null) {
				this.rightFingerHint.remove();
				this.rightFingerHint = null;
			}
		}
	}

	// 隐藏特定面板指引
	private void updateFingerHint()
	{
		// Removes the runway finger only when the general gate fails. A finger that passes the
		// gate stays even if the runway state has changed.
		if (this.canShowFingerGuide()) {
			return;
		}

		this.hideFingerHint();
	}

	/**
	 * Only a removed finger in state 2 tells parkManager startRunGuide and clears the runway
	 * highlight. guideState returns to 0 either way.
	 */
	void hideFingerHint()
	{
		if (this.fingerHint != null) {
			this.fingerHint.remove();
			this.fingerHint = null;

			if (this.guideState == 2) {
				this.player.parkManager.startRunGuide();
				runway.setSlotHighlighted(false);
			}
		}
		this.guideState = 0;
	}

	/**
	 * Used by canShowParkGuide and updateParkFinger. It fails while the runway finger is in state
	 * 2, when freeParkNode is hidden, within 2000 of the last touch, with a dialog open, or when
	 * the park limit is reached.
	 */
	public boolean canShowRunwayGuide()
	{
		if (this.guideState == 2) {
			return false;
		}

		// 要求停车空间是有效的
		if (!this.freeParkNode.isVisible()) {
			return false;
		}

		long t = scene.frameTime - scene.lastTouch.getTime();
		if (t < 2000) {
			return false;
		}

		if (this.scene.getDialogLayer().hasOpenDialog()) {
			return false;
		}

		// 跑道没地方了
		return !this.player.parkManager.isParkLimitReached(0);
	}

	private void updateParkFinger()
	{
		if (this.canShowRunwayGuide()) {
			return;
		}

		this.hideParkFinger();
	}

	/**
	 * startParkGuide is reported only when a finger was actually removed.
	 */
	void hideParkFinger()
	{
		if (this.parkFingerNode != null) {
			this.parkFingerNode.remove();
			this.parkFingerNode = null;

			this.player.parkManager.startParkGuide();
		}
	}

	/**
	 * The park finger is built once, at 60% of freeParkNode's height, pulsing 5 then pausing 5 in
	 * a loop. When the gate fails, updateParkFinger removes it.
	 */
	public void updateParkGuide()
	{
		// 检测是否允许指引
		if (this.canShowParkGuide()) {
			// 更新面板指引

			if (this.parkFingerNode == null) {
				this.parkFingerNode = this.loadNode("main/界面/指引/手指动画-右");
				this.parkFingerNode.setZIndex(200);

				Vector2 pos = localCenter(this.freeParkNode, 0.5f, 0.6f);
				this.parkFingerNode.setPosition(pos);
				this.parkFingerNode.setScale(0.7f);

				this.parkFingerNode.runTween(Tween.sequence(
					Tween.pulse(5),
					Tween.pause(5)
				)).repeat(-1);
			}
		}
		else {
			this.updateParkFinger();
		}
	}

	private boolean canShowParkGuide()
	{

		if (!this.canShowRunwayGuide()) {
			return false;
		}

		ValueConfig.FreeParkCount parkCount = this.player.gameApp.valueConfig.freeParkCount;
		if (!parkCount.isEnabled()) {
			return false;
		}

		if (!parkCount.allowGuidePark()) {
			return false;
		}

		return true;
	}

	/**
	 * Only for levels 4 and below, with no tutorial, after 2000 without a touch, and when
	 * checkAddMonster would succeed.
	 */
	boolean canShowBuyGuide()
	{
		//限制引导
		if(player.guideManager.isActive()){
			return false;
		}

		if(player.getLevel() > 4){
			return false;
		}

		long t = scene.frameTime - scene.lastTouch.getTime();
		if (t < 2000) {
			return false;
		}

		ResultCode rc = this.player.parkManager.checkAddMonster();
		if (rc.isFailed()) {
			return false;
		}
		return true;
	}

	@Override
	protected void onDispose()
	{
		// Removes parkLayer from the stage and undoes the event and park-listener registrations
		// made in onEnter.
		if(parkLayer != null){
			parkLayer.remove();
			parkLayer = null;
		}
		player.unregisterAll(this);
		player.parkManager.removeListener(this);
	}

	/**
	 * The superclass hide runs while each monster is unbound and freeParkNode sits under the
	 * board. Afterwards they are rebound and moved back to overlayNode, and parkLayer is parented
	 * to the board again.
	 */
	@Override
	public void onHide()
	{
		pauseSlots();
		super.onHide();
		resumeSlots();

		if(parkLayer != null){
			parkLayer.setParent(this);
		}
	}

	private void pauseSlots()
	{
		for (int i = 0; i < this.slots.size; i++) {
			ParkSlot slot = this.slots.items[i];
			MergeItem monster = slot.monsterNode;
			monster.unbindAll();
		}

		if(this.freeParkNode != null){
			this.freeParkNode.moveTo(this);
		}
	}

	private void resumeSlots()
	{
		for (int i = 0; i < this.slots.size; i++) {
			ParkSlot slot = this.slots.items[i];
			MergeItem monster = slot.monsterNode;
			monster.rebind();
		}

		if(this.freeParkNode != null){
			this.freeParkNode.moveTo(this.overlayNode);
		}
	}

	@Override
	protected void onShow()
	{
		pauseSlots();
		super.onShow();
		resumeSlots();
	}

	/**
	 * First active, idle, boxless slot by index, or null. spawnGiftBox uses it only as a check,
	 * because the manager picks the actual park.
	 */
	private ParkSlot findEmptySlot()
	{
		for (int i = 0; i < slots.size; i++)
		{
			ParkSlot slot = slots.items[i];
			if (slot.active && slot.idle && !slot.hasGiftBox) {
				return slot;
			}
		}
		return null;
	}

	/**
	 * Missing, occupied and closed slots are ignored. The slot is marked occupied before any
	 * animation, so drags and later spawns already treat it as taken.
	 */
	void playMonsterEnterAnim(float globalX, float globalY, int slotIndex, int monsterId)
	{
		ParkSlot slot = this.getSlot(slotIndex);
		if (slot == null || slot.idle == false) {
			return;
		}

		if (!slot.active) {
			return;
		}

		slot.monsterId = monsterId;
		slot.markOccupied();

		SpineNode fogNode = new SpineNode(this.getRunwayMonsterName(monsterId));
		this.parkLayer.addChild(fogNode);
		fogNode.play("stand1");

		// 移到本地位置
		Vector2 startPos = this.parkLayer.toLocal(globalX, globalY);
		fogNode.setPosition(startPos);

		MergeItem monsterNode = slot.monsterNode;
		Vector2 localPos = this.parkLayer.localPositionOf(monsterNode.spine);

		// The fly-in grows to 1.5 in 0.15 s and settles to 1 in 0.3 s.
		fogNode.runTween(Tween.sequence(
			Tween.scaleTo(0.15f, 1.5f),
			Tween.delay(0.02f),
			Tween.scaleTo(0.3f, 1f)
		));

		// After 0.2 s it glides for 0.6 s to the slot's spine.
		fogNode.runTween(Tween.moveTo(0.6f, localPos.x, localPos.y, EaseType.QuintOut).withDelay(0.2f));

		// It fades over 0.2 s starting at 0.65 s, the same delay that the slot's own playEnter
		// uses below.
		fogNode.runTween(Tween.sequence(
			Tween.alphaTo(0.2f, 0).withDelay(0.65f),
			Tween.empty()
		));

		monsterNode.setItemLevel(slot.monsterId);
		monsterNode.playEnter(0.65f);
	}

	@Override
	public void onUpdate(float frameTime)
	{
		scheduler.update(frameTime);
	}

	/**
	 * Needs a locally empty slot and a successful openLuckyBox. The box goes to the park index the
	 * manager returns, not necessarily the slot that was found.
	 */
	private void spawnGiftBox()
	{
		ParkSlot emptySlot = this.findEmptySlot();
		if(emptySlot == null){
			return;
		}

		ParkManager.OpenBoxResult result = player.parkManager.openLuckyBox();
		if (result.result.isFailed()) {
			LayoutUtils.logDebug("Parking", "createGiftBox failed:" + result.result);
			return;
		}
		ParkSlot slot = getSlot(result.parkIndex);
		slot.monsterId = result.monsterId;
		GiftBox node = slot.bindGiftBox(result.monsterId, result.boxType);
		node.playAppear();

		// Box type 5 is logged as a special box.
		if(result.boxType == 5) {
			((GameStage)scene).tagHelper.tracker.logSpecialBox(1);
		}

		// While boxes remain, the next one comes in 0.5 s, otherwise in 2 s.
		if(result.remainingBoxes > 0) {
			scheduler.schedule("setupGiftBox", 0.5f);
		}else{
			scheduler.schedule("setupGiftBox", 2);
		}
	}

	// 尝试碰撞怪物
	ParkSlot findOverlapSlot(MergeItem target)
	{
		// Returns null while nothing is being dragged.
		if (target.dragController == null) {
			return null;
		}
		// The test area is the drag controller's bounds anchored at (0.5, 1), shrunk by scaleRect
		// with 0.4 and 0.3, so only a small zone near the drag point counts. The first slot in
		// index order whose node bounds overlap wins. The dragged slot and pending slots are
		// skipped, and idle slots are candidates, which lets a drop onto an empty slot find it.
		Rectangle targetRect = tmpRect;
		LayoutUtils.boundsAt(targetRect, target.dragController, 0.5f, 1f);
		LayoutUtils.scaleRect(targetRect, 0.4f, 0.3f);

		for (int i = 0; i < slots.size; i++)
		{
			ParkSlot slot = slots.items[i];
			if (slot.index == target.index) {
				continue;
			}

			if (slot.pending) {
				continue;
			}

			Rectangle areaRect = tmpRect2;
			LayoutUtils.bounds(areaRect, slot.monsterNode);

			if (areaRect.overlaps(targetRect)) {
				return slot;
			}
		}

		return null;
	}

	/**
	 * Does nothing unless free runs are enabled. When the popup closes with the reward claimed,
	 * sendToRunway runs 0.5 s later and repeats all of its checks.
	 */
	void offerFreeRunway(int slotIndex)
	{
		if (!((GameStage)scene).valueConfig.freeRunCount.isEnabled()) {
			return;
		}
		FreeRunwayPopup m_tipDialog = this.scene.getDialogLayer().showDialog(FreeRunwayPopup.class);
		m_tipDialog.setCallback(dialog -> {
			if (m_tipDialog.isRewardClaimed()) {
				runTween(Tween.callAfter(0.5f, () -> sendToRunway(slotIndex)));
			}
		});
	}

	/**
	 * Handles a drop outside every slot. A closed, empty or boxed slot fails at once.
	 */
	boolean tryPlaceMonster(int slotIndex, MergeItem draggingMonster)
	{
		ParkSlot slot = getSlot(slotIndex);
		if (slot == null || !slot.active || slot.idle || slot.hasGiftBox)
		{
			return false;
		}

		// When the manager refuses because the running count is at its maximum and the drop is on
		// the runway start, a free-runway popup is offered. The drop itself still fails.
		ResultCode rc = player.parkManager.checkCanRun(slotIndex);
		if (rc.isFailed()) {
			if(rc == ResultCode.ToMaxRunningCount && this.canDropOnPark(draggingMonster)){
					offerFreeRunway(slotIndex);
			}
			return false;
		}

		return this.canDropOnPark(draggingMonster);
	}

	/**
	 * True when the shrunk drag area overlaps runwayStartNode's bounds, taken in overlayNode's
	 * frame.
	 */
	boolean canDropOnPark(MergeItem item)
	{
		if (item.dragController == null) {
			return false;
		}
		// 和跑道起点区域有相交，则可以放置
		Rectangle targetRect = tmpRect;
		LayoutUtils.boundsAt(targetRect, item.dragController, 0.5f, 1f);
		LayoutUtils.scaleRect(targetRect, 0.4f, 0.3f);

		Rectangle areaRect = tmpRect2;
		LayoutUtils.boundsBetween(areaRect, this.runwayStartNode, this.overlayNode);

		if (areaRect.overlaps(targetRect)) {
			return true;
		}

		return false;
	}

	/**
	 * The sell check. The slot must hold a standing, non-merging monster without a box, the
	 * tutorial must allow placement, and the drag must overlap the mouth area.
	 */
	boolean canPlaceAt(int slotIndex, MergeItem draggingMonster)
	{
		ParkSlot slot = getSlot(slotIndex);
		if (slot == null || !slot.active || slot.idle || slot.busy || slot.merging || slot.hasGiftBox)
		{
			return false;
		}

		// 引导过程中，不允许拖拽放置
		if (!player.guideManager.allowsMonsterPlacement()) {
			return false;
		}

		return overlapsArea(draggingMonster);
	}

	// 卖出怪物
	boolean sellSlotMonster(int slotIndex)
	{
		// Needs an open, occupied slot and tutorial permission. The view is emptied only after
		// parkManager.sellMonster succeeds, and then the mouth animation finishes.
		ParkSlot sourceSlot = getSlot(slotIndex);
		if (sourceSlot == null || !sourceSlot.active)
		{
			return false;
		}

		if(sourceSlot.idle){
			return false;
		}

		// 引导过程中，不允许拖拽放置
		if (!player.guideManager.allowsMonsterPlacement()) {
			return false;
		}

		// 消息通知
		ParkManager.SellResult result = player.parkManager.sellMonster(slotIndex);
		if (result.result.isFailed()) {
			LayoutUtils.logDebug("Parking", "moveEntryToRunaway failed:" + result.result);
			return false;
		}

		// 还原显示
		sourceSlot.resetState();
		sourceSlot.monsterId = -1;
		sourceSlot.monsterNode.setItemLevel(-1);
		sourceSlot.monsterNode.resetPose();
		sourceSlot.monsterNode.releaseDrag();
		sourceSlot.resetState();
		bigMouthNode.finish();
		return true;
	}

	// 判断是否与大嘴区域相交
	boolean overlapsArea(MergeItem target)
	{
		// Same shrunk drag area as findOverlapSlot, tested against areaNode's bounds in
		// overlayNode's frame.
		if (target.dragController == null) {
			return false;
		}

		Rectangle targetRect = tmpRect;
		LayoutUtils.boundsAt(targetRect, target.dragController, 0.5f, 1f);
		LayoutUtils.scaleRect(targetRect, 0.4f, 0.3f);

		Rectangle areaRect = tmpRect2;
		LayoutUtils.boundsBetween(areaRect, this.areaNode, this.overlayNode);

		if (areaRect.overlaps(targetRect)) {
			return true;
		}
		return false;
	}

	// 目标高亮
	void updateDropHighlight(MergeItem target)
	{
		ParkSlot overlapSlot = findOverlapSlot(target);

		for (int i = 0; i < slots.size; i++)
		{
			ParkSlot slot = slots.items[i];
			// A slot is darkened only when it is highlighted and the tutorial allows a non-merge
			// tap.
			slot.highlighted = slot == overlapSlot && slot.busy == false;
			slot.monsterNode.setDark(slot.highlighted && player.guideManager.allowsNonMergeTap());
		}

		// 更新中心的鱼嘴
		if (player.guideManager.allowsMonsterPlacement()) {
			// Called on every drag move. The mouth plays its ready pose while the dragged
			// monster's own slot could be sold there, otherwise it is released.
			this.bigMouthNode.beginHold();
			if (canPlaceAt(target.index, target)) {
				this.bigMouthNode.playReady();
			}
			else {
				this.bigMouthNode.release();
			}
		}
	}

	// 拖拽移动
	void onDragMove(MergeItem draggingMonster)
	{
		this.updateDropHighlight(draggingMonster);
	}

	// 空位放置 / 移动 / 合并 / 交换
	void onDrop(MergeItem draggingMonster)
	{
		// Drop on a slot: move, then merge, then swap. Drop elsewhere: runway, then sell. With &&,
		// an action runs only when its check passes, and a failed action falls through to the
		// next. Example: level 7 on level 7 fails the move check (target occupied) and merges.
		// Level 7 on 8 swaps. When every action fails, endHold sends the monster back.
		hoverIndex = -1;

		ParkSlot slot = getSlot(draggingMonster.index);
		slot.pending = false;

		ParkSlot targetSlot = this.findOverlapSlot(draggingMonster);
		if (targetSlot != null)
		{
			// Empty branches are intended: the && chain performs the action.
			if (canMoveSlots(slot.index, targetSlot.index) && moveToEmptyPark(slot.index, targetSlot.index)){
			}
			else if (canMergeEntries(slot.index, targetSlot.index) && mergeSlots(slot.index, targetSlot.index)){
			}
			else if (canSwapEntries(slot.index, targetSlot.index) && switchEntry(slot.index, targetSlot.index)){
			}
			else{
				draggingMonster.endHold();
			}
		}
		else
		{
			// When both conditions fail, endHold returns the monster to its slot.
			if ((tryPlaceMonster(slot.index, draggingMonster) && sendToRunway(slot.index))
				|| (this.canPlaceAt(slot.index, draggingMonster) && this.sellSlotMonster(slot.index)))
			{

			}
			else {
				draggingMonster.endHold();
			}
		}

		// 清除高亮
		for (int i = 0; i < slots.size; i++)
		{
			slots.items[i].highlighted = false;
			slots.items[i].monsterNode.setDark(false);
		}
		this.bigMouthNode.cancelHold();
	}

	// 能移动
	boolean canMoveSlots(int sourceIndex, int targetIndex)
	{
		// The source must hold a standing, non-merging monster and the target must be empty. Both
		// slots must be active and boxless, and the tutorial must allow item use.
		ParkSlot sourceSlot = getSlot(sourceIndex);
		ParkSlot targetSlot = getSlot(targetIndex);

		if (sourceSlot == null || targetSlot == null)
		{
			return false;
		}

		if (sourceSlot.idle || !targetSlot.idle)
		{
			return false;
		}

		if (!sourceSlot.active || !targetSlot.active)
		{
			return false;
		}

		if (sourceSlot.hasGiftBox || targetSlot.hasGiftBox)
		{
			return false;
		}

		if (sourceSlot.monsterId == -1)
		{
			return false;
		}

		if (!player.guideManager.allowsItemUse()) {
			return false;
		}

		return !sourceSlot.busy && sourceSlot.merging == false;
	}

	// 能合并
	boolean canMergeEntries(int sourceIndex, int targetIndex)
	{
		// The target may be running, because mergeSlots pulls it off the runway. Only the dragged
		// monster must not be busy.
		ParkSlot draggingSlot = getSlot(sourceIndex);
		ParkSlot stillSlot = getSlot(targetIndex);

		if (draggingSlot == null || stillSlot == null)
		{
			return false;
		}

		if (draggingSlot.idle || stillSlot.idle)
		{
			return false;
		}

		if (!draggingSlot.active || !stillSlot.active)
		{
			return false;
		}

		if (draggingSlot.hasGiftBox || stillSlot.hasGiftBox)
		{
			return false;
		}

		if (!player.guideManager.allowsRunwayDrag()) {
			return false;
		}

		// Example: ids 12 and 12 merge. Ids 30 and 30 do not, and with no move or swap possible
		// onDrop ends in endHold.
		return draggingSlot.monsterId == stillSlot.monsterId
			&& draggingSlot.monsterId != -1
			&& draggingSlot.busy == false
			&& draggingSlot.monsterId < 30; // 30怪物不允许合并
	}

	// 能交换
	boolean canSwapEntries(int sourceIndex, int targetIndex)
	{
		// Reached only after merge failed. A swap needs different ids, both present, and neither
		// monster busy.
		ParkSlot draggingSlot = getSlot(sourceIndex);
		ParkSlot stillSlot = getSlot(targetIndex);

		if (draggingSlot == null || stillSlot == null)
		{
			return false;
		}
		if (draggingSlot.idle || stillSlot.idle)
		{
			return false;
		}
		if (!draggingSlot.active || !stillSlot.active)
		{
			return false;
		}

		if (draggingSlot.monsterId == -1 || stillSlot.monsterId == -1)
		{
			return false;
		}

		if (draggingSlot.hasGiftBox || stillSlot.hasGiftBox)
		{
			return false;
		}
		if (!player.guideManager.allowsItemUse()) {
			return false;
		}
		// 不能合并，才允许交换
		return draggingSlot.monsterId != stillSlot.monsterId && draggingSlot.busy == false && stillSlot.busy == false;
	}

	// 交换位置和怪物
	boolean switchEntry(int sourceIndex, int targetIndex)
	{
		// Both slots take their ids from the manager's result, crossed over. Each node is then
		// given the id it will show.
		ParkSlot draggingSlot = getSlot(sourceIndex);
		ParkSlot targetSlot = getSlot(targetIndex);

		if (draggingSlot == null)
		{
			return false;
		}
		if (targetSlot == null)
		{
			return false;
		}

		// 消息通知
		ParkManager.SwapResult result = player.parkManager.swapMonsters(sourceIndex, targetIndex);
		if (result.result.isFailed()) {

			LayoutUtils.logDebug("Parking", "switchEntry failed:" + result.result);
			return false;
		}
		int monsterId1 = result.sourceMonsterId;
		int monsterId2 = result.targetMonsterId;

		// 设置显示数据
		draggingSlot.monsterId = monsterId2;
		draggingSlot.markOccupied();

		targetSlot.monsterId = monsterId1;
		targetSlot.markOccupied();

		targetSlot.monsterNode.swapWith(draggingSlot.monsterNode, monsterId1);
		draggingSlot.monsterNode.mergeWith(targetSlot.monsterNode, monsterId2);
		return true;
	}

	// 怪物选中
	void onDragStart(MergeItem draggingMonster)
	{
		// 先获得焦点
		ParkSlot s = getSlot(draggingMonster.index);
		// A pending slot is skipped by findOverlapSlot, so a drag never targets its own slot.
		s.markPending();

		hoverIndex = draggingMonster.index;
		// hoverIndex blocks other picks. backToPark recalls the monster when it is running.
		backToPark(hoverIndex);
	}

	ParkSlot getSlot(int index)
	{
		// Null for any index outside 0 to 14.
		return this.slotsByIndex.get(index);
	}

	// 获取停车位节点
	public Component getSlotNode(int index)
	{
		ParkSlot slot = this.slotsByIndex.get(index);
		if (slot != null) {
			return slot.monsterNode.standNode;
		}
		return null;
	}

	boolean canSelectSlot(MergeItem draggingMonster)
	{
		// busy is not checked, so a running monster can be picked up, and onDragStart recalls it.
		ParkSlot slot = getSlot(draggingMonster.index);
		if (slot == null)
		{
			return false;
		}

		if (!slot.active)
		{
			return false;
		}

		if (slot.idle)
		{
			return false;
		}

		if (slot.merging)
		{
			return false;
		}

		if (slot.hasGiftBox)
		{
			return false;
		}

		// Only one drag at a time.
		if (hoverIndex != -1)
		{
			return false;
		}

		return true;
	}

	String getRunwayMonsterName(int monsterId)
	{
		// Null for an empty slot.
		if (monsterId == -1) {
			return null;
		}
		return this.player.monsterManager.getMonster(monsterId).getResName();
	}

	/**
	 * busy, hasGiftBox and giftType are left unchanged. resetState marks the slot idle.
	 */
	void clearSlot(int slotIndex)
	{
		ParkSlot slot = this.slotsByIndex.get(slotIndex);
		if (slot == null) {
			return;
		}

		slot.monsterId = -1;
		slot.monsterNode.setItemLevel(-1);
		slot.monsterNode.resetPose();
		slot.resetState();
	}

	// 放到空位
	boolean moveToEmptyPark(int sourceIndex, int targetIndex)
	{
		// The manager move comes first. The target then shows the source's id with
		// playMoveToEmpty. The source drops its id before the dropOn animation, and resetState
		// marks it empty.
		ParkSlot targetSlot = slotsByIndex.get(targetIndex);
		if (targetSlot == null)
		{
			return false;
		}

		ParkSlot sourceSlot = slotsByIndex.get(sourceIndex);
		if (sourceSlot == null)
		{
			return false;
		}

		ParkManager.MoveResult result = player.parkManager.moveMonster(sourceIndex, targetIndex);
		if (result.result.isFailed()) {
			LayoutUtils.logDebug("Parking", "moveEntryToEmptyPark failed:" + result.result);
			return false;
		}

		// 还原显示
		targetSlot.monsterId = sourceSlot.monsterId;
		targetSlot.monsterNode.setItemLevel(sourceSlot.monsterId);
		targetSlot.markOccupied();
		targetSlot.monsterNode.playMoveToEmpty();

		sourceSlot.monsterId = -1;
		// 恢复状态
		sourceSlot.monsterNode.dropOn(targetSlot.monsterNode);
		sourceSlot.resetState();
		return true;
	}

	// 合并
	boolean mergeSlots(int sourceIndex, int targetIndex)
	{
		// A running target is pulled off the runway before the merge is animated. When eggAdded
		// is set, the merged monster is drawn with level -1. After the animation, the slot becomes
		// a type-4 gift box that keeps hopping, the same as state 4 in syncSlots.
		ParkSlot targetSlot = slotsByIndex.get(targetIndex);
		if (targetSlot == null)
		{
			return false;
		}

		ParkSlot sourceSlot = slotsByIndex.get(sourceIndex);
		if (sourceSlot == null)
		{
			return false;
		}

		ParkManager.MergeResult result = player.parkManager.mergeMonsters(sourceIndex, targetIndex);
		if (result.result.isFailed()) {
			LayoutUtils.logDebug("ParkingLayer", "mergeEntry failed:" + result.result);
			return false;
		}

		// 合并的怪物从跑道返回
		if(result.wasRunning || targetSlot.busy) {
			releaseSlotFromRunway(targetIndex);
		}

		// merging blocks drag, run and sell on the target until the merge animation callback
		// clears it.
		targetSlot.merging = true;
		targetSlot.monsterId = result.monsterId;

		// The source is emptied at once, but its node still serves as the animation's starting
		// point.
		clearSlot(sourceIndex);

		int mergeId = result.eggAdded ? -1 : targetSlot.monsterId;
		targetSlot.monsterNode.mergeInto(mergeId, sourceSlot.monsterNode, () -> {
			targetSlot.merging = false;
			// 显示礼盒
			if (result.eggAdded) {
				// clearSlot's resetState marks the slot idle, and bindGiftBox sets it occupied
				// again with the egg.
				this.clearSlot(targetIndex);
				GiftBox node = targetSlot.bindGiftBox(result.monsterId, 4);
				node.playHop(-1, 0);
				((GameStage)scene).tagHelper.tracker.logMergeMonsterEgg(1);
			}
		});

		return true;
	}

	// 发送到跑道，如果已经在跑到上面，则忽略
	boolean sendToRunway(int slotIndex)
	{
		// Fails for a closed, empty, boxed, busy or merging slot, during tutorial steps that
		// forbid it, or when the runway is full.
		ParkSlot slot = slotsByIndex.get(slotIndex);
		if (slot == null || !slot.active)
		{
			return false;
		}

		if (slot.idle)
		{
			return false;
		}

		if (slot.hasGiftBox)
		{
			return false;
		}

		if (slot.busy)
		{
			return false;
		}

		if (slot.merging)
		{
			return false;
		}

		if (!player.guideManager.allowsSplit()) {
			return false;
		}

		// 判断跑道是否已满
		if (!runway.hasFreeSlot()) {
			return false;
		}

		ParkManager.RunResult result = player.parkManager.runMonster(slotIndex);
		if (result.result.isFailed()) {
			LayoutUtils.logDebug("Parking", "moveEntryToRunaway failed:" + result.result);
			return false;
		}

		// 移动到跑道
		slot.busy = true;
		slot.monsterNode.playMoveBack();
		// A fresh run starts with a pass time of 0, while syncSlots restores a stored pass time.
		runway.addMonster(slot.index, slot.monsterId, 0.0f);

		return true;
	}

	// 拖拽结束，放回停车位
	void onDragEnd(MergeItem draggingMonster)
	{
		backToPark(draggingMonster.index);
	}

	// 停车
	void backToPark(int slotIndex)
	{
		// A monster that is on the runway cannot be recalled during tutorial steps that forbid
		// runway taps.
		ParkSlot slot = slotsByIndex.get(slotIndex);
		if (slot == null || slot.idle)
		{
			return;
		}

		if (runway.hasMonster(slot.index)) {
			if (!player.guideManager.allowsRunwayTap()) {
				return;
			}
		}

		// stopMonster runs even when nothing is on the runway, and a failure leaves the slot
		// unchanged.
		ResultCode rc = player.parkManager.stopMonster(slotIndex);
		if (rc.isFailed())
		{
			LayoutUtils.logDebug("Parking", "backToParkFromRunway failed:" + rc);
			return;
		}

		slot.markOccupied();

		if (runway.hasMonster(slot.index))
		{
			MonsterUnit child = runway.getMonster(slot.index);
			runway.removeMonster(slot.index);

			// The runway unit's position, converted into the board's frame, is where the rebound
			// animation starts.
			Vector2  revertPos = localPositionOf(child);
			slot.monsterNode.playRebound(revertPos.x, revertPos.y);
		}
	}

	boolean isOnRunway(int slotIndex)
	{
		return runway.hasMonster(slotIndex);
	}

	// 状态还原动画
	void releaseSlotFromRunway(int slotIndex)
	{
		// Changes only the view, without asking parkManager. It is used where the manager state
		// has already changed, such as a merge or a sync.
		ParkSlot slot = slotsByIndex.get(slotIndex);
		if(slot == null || slot.idle){
			return;
		}
		// markOccupied also clears busy.
		slot.markOccupied();

		if (runway.hasMonster(slot.index))
		{
			MonsterUnit child = runway.getMonster(slot.index);
			runway.removeMonster(slot.index);

			Vector2 revertPos = localPositionOf(child);
			slot.monsterNode.playHover(revertPos.x, revertPos.y);
		}
	}

	@Override
	public void onMonsterAdded(int index, int monsterId)
	{
		// Refused only when the slot is closed and also occupied. Otherwise the slot takes the new
		// id and stands.
		ParkSlot slot = this.getSlot(index);
		if (!slot.active && slot.idle == false) {
			LayoutUtils.logDebug("Parking", "onMonsterAddToPark failed");
			return;
		}

		slot.monsterId = monsterId;
		slot.refreshMonster();
	}

	@Override
	public void onEntryChanged(ParkingData.ParkEntry pi)
	{

	}

	boolean openGiftBox(int parkIndex)
	{
		// The box flags are cleared before unboxMonster is asked.
		ParkSlot slot = getSlot(parkIndex);
		if (slot == null || !slot.active) {
			return false;
		}

		slot.hasGiftBox = false;
		slot.giftType = 0;

		// The entry is fetched before unboxMonster, but its monster id is read after it.
		ParkingData.ParkEntry data = player.parkManager.getEntry(parkIndex);

		ResultCode rc = player.parkManager.unboxMonster(parkIndex);
		if (rc.isFailed()) {
			LayoutUtils.logDebug("Parking", "openGiftBox failed:" + rc);
			return false;
		}

		slot.monsterId = data.getMonsterId();
		slot.refreshMonster();

		return true;
	}

	// 放置怪物包含雾化（非拖拽）
	public void placeMonsterWithFog(int parkIndex)
	{
		// Only a successful upgrade changes the view. The slot shows the new level and its drag is
		// restored.
		ParkManager.UpgradeResult result = player.parkManager.upgradeMonster(parkIndex);
		if(result.result.isOk()){
			ParkSlot slot = getSlot(parkIndex);

			slot.monsterId = result.monsterId;
			slot.monsterNode.setItemLevel(slot.monsterId);
			slot.monsterNode.setStandIdle();
			slot.monsterNode.restoreDrag();

			// A running monster's runway unit is replaced by one at the new level, with the
			// manager's passTime.
			if(this.isOnRunway(parkIndex)){
				slot.returnFromRunway();
				slot.busy = true;
				slot.monsterNode.playMoveBack();
				runway.addMonster(slot.index, slot.monsterId, result.passTime);
			}

			// 雾化效果
			SpineNode fogNode = new SpineNode("RushFog");
			// The fog is added to standNode at half the width and 30 below the top edge, scaled to
			// 0.8.
			fogNode.setParam("animation", 0.4f);
			fogNode.setPosition(slot.monsterNode.standNode.getWidth() * 0.5f, slot.monsterNode.standNode.getHeight() - 30);
			fogNode.setScale(0.8f);
			slot.monsterNode.standNode.addChild(fogNode);
		}
	}

	public int pickRandomSlot(int limitMonsterMax)
	{
		// Candidates are active, occupied, non-merging slots with no box and giftType 0, with ids
		// from 1 up to the smaller of 29 and limitMonsterMax - 1. Example: a limit of 10 admits
		// ids 1 to 9.
		candidateIndexes.clear();
		for(int i = 0; i < slots.size; i++){
			ParkSlot slot = slots.items[i];

			if (slot.hasGiftBox) {
				continue;
			}

			if(slot.giftType != 0){
				continue;
			}

			if (slot.active == false || slot.idle || slot.merging) {
				continue;
			}

			if (slot.monsterId <= 0 || slot.monsterId >= 30) {
				continue;
			}

			if (slot.monsterId >= limitMonsterMax) {
				continue;
			}

			candidateIndexes.add(i);
		}

		if (candidateIndexes.isEmpty()) {
			return -1;
		}
		// Returns -1 when no slot qualifies, otherwise a uniformly chosen candidate index.
		return candidateIndexes.random();
	}
}
