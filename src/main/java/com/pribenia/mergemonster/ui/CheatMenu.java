/*
 * Wires the cheat menu's named buttons to direct changes on the player taken from the owning
 * GameStage: gold, diamonds, level, monster counts, park speed, ad counters, skill cooldowns and
 * the day. bindButtons attaches every listener on its first call only, guarded by the initialized
 * flag.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.ui.Button;
import com.ui.Component;
import com.ui.Cost;

/**
 * 作弊菜单
 */
public class CheatMenu extends Component {
    private Player player;
    private boolean initialized;

    /**
     * Later calls return at once, so each button keeps a single click listener; the stage must
     * already be a GameStage when the first call happens.
     */
    void bindButtons() {
        if (initialized) {
            return;
        }

        initialized = true;
        player = ((GameStage) stage).player;

        ((Button) find("addGold")).setClickListener(v -> {
            player.addGoldChecked(new Cost("1q"));
        });

        ((Button) find("addDiamond")).setClickListener(v -> {
            player.addDiamond(100);
        });

        ((Button) find("addLevel")).setClickListener(v -> {
            player.setLevel(player.getLevel() + 1);
        });

        ((Button) find("addMonsterId")).setClickListener(v -> {
            // Takes the id one above the highest unlocked monster, e.g. highest 7 gives 8, and
            // adds one to that monster's count; if getMonster has no such id the click does
            // nothing.
            MonsterEntity monster = player.monsterManager.getHighestUnlocked();
            MonsterEntity next = player.monsterManager.getMonster(monster.getId() + 1);
            if (next != null) {
                next.setCount(next.getCount() + 1);
            }
        });

        ((Button) find("addSpeed")).setClickListener(v -> {
            // Raises the park's speed factor by exactly one on each click.
            player.parkManager.speedFactor++;
        });

        ((Button) find("resetAdTime")).setClickListener(v -> {
            player.adManager.reset();
        });

        ((Button) find("resetSpeed")).setClickListener(v -> {
            player.parkManager.setSpeedBuffLevel(0);
        });

        ((Button) find("newDay")).setClickListener(v -> {
            player.timeManager.newDay();
        });

        ((Button) find("clearGold")).setClickListener(v -> {
            // Spends the whole current balance, so gold ends at zero.
            player.spendGold(player.getGold());
        });

        ((Button) find("clearSkillCD")).setClickListener(v -> {
            player.skillBuffManager.resetCooldowns();
        });

        ((Button) find("addVideoCount")).setClickListener(v -> {
            player.adManager.addAllPlayCounts(1);
            // After every ad play count rises by one, the fairy manager is told to re-evaluate
            // through onLevelChanged.
            player.fairyMonsterManager.onLevelChanged();
        });

        ((Button) find("share")).setClickListener(v -> {
        });
    }
}
