/*
 * Drives one monster running a lap on a runway. Each frame, update reads the park's speed
 * multiplier, chooses between a streak trail and a particle trail, combines the speed bonus, timed
 * boost and runway base speed into one step for the MoveController, and publishes lane progress.
 * The mover calls back through the listener methods on lap completion and portal entry or exit,
 * which pay out gold and pause the streak. The game's screen must already be a GameStage when the
 * runner is built.
 */
package unnamed;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.ui.Component;
import com.ui.Cost;
import com.ui.ParticleEffect;
import com.ui.Streak;

public class MonsterUnit extends Component implements MoveController.Listener
{
	public int teamSlot;
	MoveController mover;
	SpineNode figure;
	private float baseLapTime;
	RunwayPanel runway;
	private Streak effect;
	private ParticleEffect particleTrail;
	
	private String currentAnimation;
	
	Player player;
	private float boostTime;
	private float boostScale;
	int monsterIndex;
	int laneIndex;
	int speedLevel = 1;
	private int lastSpeedLevel = 1;
	private String particleName;
	private int particleTrailState = 0;
	private float speedBonus = 0;
	private boolean paused = false;
	private float lastX;
	private float lastY;
	private int hitCooldown;
	
	public MonsterUnit()
	{
		
	}
	
	/**
	 * initRunner must run before setProgress because it creates the mover; the last position is
	 * recorded only after the saved progress is applied.
	 */
	MonsterUnit(RunwayPanel runway, int laneIndex, int monsterIndex, float passTime)
	{
		this.monsterIndex = monsterIndex;
		this.runway = runway;
		this.laneIndex = laneIndex;
		
		initRunner();
		mover.setProgress(passTime);
		
		lastX = getX();
		lastY = getY();
	}
	
	void initRunner()
	{
		// Casts the screen, so the unit needs a GameStage screen here; the no-argument constructor
		// skips this, leaving player, figure and mover null.
		player = ((GameStage) screen).player;
		MonsterEntity data = player.monsterManager.getMonster(monsterIndex);
		baseLapTime = data.getLapTime();
		mover = new MoveController(100, null);
		figure = new SpineNode(data.getRunResName());
		addChild(figure);
		// The 180-degree flip is reapplied after every resource swap in playAnimation and
		// resetFigure.
		figure.getRoot().setRotation(180);
		setAnimation("stand1");
		
		setTouchEnabled(true);
		
		mover.setTarget(this);
		mover.setListener(this);
		mover.start();
	}
	
	public float getBaseLapTime()
	{
		return baseLapTime;
	}
	
	private void setAnimation(String name)
	{
		// setAction is called only when the name changes, not on every frame that asks for the
		// same animation.
		if (currentAnimation == null || !currentAnimation.equals(name))
		{
			currentAnimation = name;
			figure.setAction(name);
		}
	}
	
	@Override
	public void update(float dt)
	{
		speedLevel = player.parkManager.getSpeedMultiplier();
		// A multiplier of 0 is treated as 1 so the runner keeps moving.
		if (speedLevel == 0)
			speedLevel = 1;
		
		// At normal speed and not paused, both trails are removed; otherwise one trail is shown:
		// the streak while particleTrailState is 0, the particle effect after startParticleTrail.
		if (speedLevel <= 1 && !paused)
		{
			if (effect != null)
			{
				effect.removeFromParent();
				effect = null;
			}
			if (particleTrail != null)
			{
				particleTrail.removeFromParent();
				particleTrail = null;
			}
		}
		else
		{
			if (particleTrailState == 0)
			{
				if (effect == null)
				{
					MonsterEntity data = player.monsterManager.getMonster(monsterIndex);
					
					String motion = data.getMotionStreak();
					Streak streak = new Streak(motion, data.getStreakTime(), data
							.getStreakSeg(),
							data.getStreakSize());
					streak.setZOrder(-1);
					streak.follow(this);
					streak.setColor(data.getStreakColor());
					
					runway.trailLayer.addChild(streak);
					streak.reset();
					
					effect = streak;
						effect.start();
				}
			}
			else
			{
				if (particleTrail == null)
				{
					// No particle effect exists until startParticleTrail has supplied a name.
					if (particleName != null)
					{
						particleTrail = new ParticleEffect(particleName);
						particleTrail.setZOrder(-1);
						particleTrail.follow(this);
						particleTrail.setScale(0.25f);
						
						runway.trailLayer.addChild(particleTrail);
					}
				}
			}
		}
		
		// The compound assignment stores the scaled level back as an int; the stand2 animation is
		// used only when it exceeds 2, and only when it differs from the previous frame.
		speedLevel *= player.parkManager.speedFactor;
		if (lastSpeedLevel != speedLevel)
		{
			lastSpeedLevel = speedLevel;
			if (speedLevel > 2)
			{
				setAnimation("stand2");
			}
			else
			{
				setAnimation("stand1");
			}
		}
		
		MonsterEntity data = player.monsterManager.getMonster(monsterIndex);
		float lapTime = data.getLapTimeScaled();
		
		// A positive portal state reaches the mover only while the runway is running; zero or less
		// is always passed on.
		if (runway.portalState > 0)
		{
			if (runway.running)
				mover.setPortalLevel(runway.portalState);
		}
		else
		{
			mover.setPortalLevel(runway.portalState);
		}
		
		// Example: speedLevel 2, dt 0.016, speedBonus 0.5, an active boost of 0.25 and baseSpeed 0
		// give a multiplier of 1.75, a speed of 0.056, and with lapTime 10 an advance of 0.56.
		float speed = speedLevel * dt;
		// bonuses add up into a single multiplier
		float multiplier = 1;
		if (speedBonus > 0)
			multiplier = 1 + speedBonus;
		if (boostTime > 0)
		{
			// Clamping at zero makes isSpeedBoosted turn false; the boost still applies on the
			// frame it expires.
			boostTime -= dt;
			if (boostTime < 0)
				boostTime = 0;
			multiplier += boostScale;
		}
		
		speed *= (runway.baseSpeed > 0 ? multiplier + runway.baseSpeed : multiplier);
		
		mover.advance(speed * 100f / lapTime);
		
		if (effect != null)
			effect.follow(this);
		if (particleTrail != null)
			particleTrail.follow(this);
		
		// After a portal entry, the streak stops updating for two frames while hitCooldown counts
		// down.
		if (hitCooldown == 0)
		{
			if (effect != null)
			{
				effect.update(dt);
			}
		}
		else
		{
			hitCooldown--;
		}
		
		player.parkManager.setPassTime(laneIndex, mover.getProgress());
		
		float x = getX();
		float y = getY();
		// Gold from a catch is the unscaled lap revenue, unlike collectLapRevenue, which
		// multiplies by runway.speedScale.
		if (runway.tryFairyCatch(this, x, y, 900))
		{
			Cost gold = data.getLapRevenue();
			player.addGoldIfValid(gold);
			runway.playGoldExplosion(gold, x, y, 1);
		}
		
		lastX = x;
		lastY = y;
	}
	
	@Override
	public void onLapFinished(float x, float y, float lapLength)
	{
		Cost add = collectLapRevenue();
		runway.playGoldExplosion(add, x, y, 0);
	}
	
	Cost collectLapRevenue()
	{
		Cost revenue = player.monsterManager.getMonster(monsterIndex).getLapRevenue().multiply(runway.speedScale);
		player.addGoldIfValid(revenue);
		
		return revenue;
	}
	
	@Override
	public void onPortalEnter(float x, float y, float skipped)
	{
		// The two-frame cooldown also stops onPortalExit from moving the streak until it has run
		// out.
		hitCooldown = 2;
		if (effect != null)
			effect.pause();
	}
	
	@Override
	public void onPortalExit(float x, float y, float skipped)
	{
		if (effect != null && hitCooldown == 0)
		{
			effect.setPosition(x, y);
			// A tiny step refreshes the streak at its new position.
			effect.update(1 / 625f);
		}
	}
	
	/**
	 * Trails belong to the runway's trail layer rather than to this unit, so they must be removed
	 * here.
	 */
	@Override
	protected void onRemoved()
	{
		super.onRemoved();
		if (effect != null)
		{
			effect.removeFromParent();
			effect = null;
		}
		if (particleTrail != null)
		{
			particleTrail.removeFromParent();
			particleTrail = null;
		}
	}
	
	public void playAnimation(String name)
	{
		figure.setResource(name);
		figure.setAction(currentAnimation);
		figure.getRoot().setRotation(180);
	}
	
	/**
	 * The particle effect itself is created on the next update that shows trails.
	 */
	public void startParticleTrail(String particleName)
	{
		particleTrailState = 1;
		this.particleName = particleName;
		if (effect != null)
		{
			effect.removeFromParent();
			effect = null;
		}
	}
	
	public void stopParticleTrail()
	{
		particleTrailState = 0;
		if (particleTrail != null)
		{
			particleTrail.removeFromParent();
			particleTrail = null;
		}
	}
	
	public void setSpeedBonus(float bonus)
	{
		speedBonus = bonus;
	}
	
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}
	
	/**
	 * Restores the running figure from the monster data after playAnimation swapped it, keeping
	 * the current animation.
	 */
	public void resetFigure()
	{
		MonsterEntity data = player.monsterManager.getMonster(monsterIndex);
		figure.setResource(data.getRunResName());
		figure.setAction(currentAnimation);
		figure.getRoot().setRotation(180);
	}
	
	public void setSpeedBoost(float boostScale, float duration)
	{
		this.boostScale = boostScale;
		this.boostTime = duration;
	}
	
	public boolean isSpeedBoosted()
	{
		return boostTime > 0;
	}
	
	public void setHighlighted(boolean highlighted)
	{
	
	}
}
