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
	FogEffect figure;
	private float boundsWidth;
	RunwayPanel battle;
	private Streak effect;
	private ParticleEffect attackEffect;
	
	private String currentAnimation;
	
	Player player;
	private float stunTimer;
	private float knockback;
	int monsterIndex;
	int laneIndex;
	int speedLevel = 1;
	private int lastSpeedLevel = 1;
	private String attackAnimation;
	private int attackState = 0;
	private float damageBonus = 0;
	private boolean paused = false;
	private float lastX;
	private float lastY;
	private int hitCooldown;
	
	public MonsterUnit()
	{
		
	}
	
	MonsterUnit(RunwayPanel station, int laneIndex, int monsterIndex, float passTime)
	{
		this.monsterIndex = monsterIndex;
		this.battle = station;
		this.laneIndex = laneIndex;
		
		initRunner();
		mover.setProgress(passTime);
		
		lastX = getX();
		lastY = getY();
	}
	
	void initRunner()
	{
		player = ((GameStage) screen).player;
		MonsterEntity data = player.monsterManager.getMonster(monsterIndex);
		boundsWidth = data.getLapTime();
		mover = new MoveController(100, null);
		figure = new FogEffect(data.getRunResName());
		addChild(figure);
		figure.getRoot().setRotation(180);
		setAnimation("stand1");
		
		setTouchEnabled(true);
		
		mover.setTarget(this);
		mover.setListener(this);
		mover.start();
	}
	
	public float getBoundsWidth()
	{
		return boundsWidth;
	}
	
	private void setAnimation(String name)
	{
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
		if (speedLevel == 0)
			speedLevel = 1;
		
		if (speedLevel <= 1 && !paused)
		{
			if (effect != null)
			{
				effect.removeFromParent();
				effect = null;
			}
			if (attackEffect != null)
			{
				attackEffect.removeFromParent();
				attackEffect = null;
			}
		}
		else
		{
			if (attackState == 0)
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
					
					battle.trailLayer.addChild(streak);
					streak.reset();
					
					effect = streak;
						effect.start();
				}
			}
			else
			{
				if (attackEffect == null)
				{
					if (attackAnimation != null)
					{
						attackEffect = new ParticleEffect(attackAnimation);
						attackEffect.setZOrder(-1);
						attackEffect.follow(this);
						attackEffect.setScale(0.25f);
						
						battle.trailLayer.addChild(attackEffect);
					}
				}
			}
		}
		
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
		
		if (battle.portalState > 0)
		{
			if (battle.running)
				mover.setPortalLevel(battle.portalState);
		}
		else
		{
			mover.setPortalLevel(battle.portalState);
		}
		
		float speed = speedLevel * dt;
		// bonuses add up into a single multiplier
		float multiplier = 1;
		if (damageBonus > 0)
			multiplier = 1 + damageBonus;
		if (stunTimer > 0)
		{
			stunTimer -= dt;
			if (stunTimer < 0)
				stunTimer = 0;
			multiplier += knockback;
		}
		
		speed *= (battle.baseSpeed > 0 ? multiplier + battle.baseSpeed : multiplier);
		
		mover.advance(speed * 100f / lapTime);
		
		if (effect != null)
			effect.follow(this);
		if (attackEffect != null)
			attackEffect.follow(this);
		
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
		if (battle.tryFairyCatch(this, x, y, 900))
		{
			Cost gold = data.getLapRevenue();
			player.addGoldIfValid(gold);
			battle.playGoldExplosion(gold, x, y, 1);
		}
		
		lastX = x;
		lastY = y;
	}
	
	@Override
	public void onLapFinished(float x, float y, float lapLength)
	{
		Cost add = collectLapRevenue();
		battle.playGoldExplosion(add, x, y, 0);
	}
	
	Cost collectLapRevenue()
	{
		Cost revenue = player.monsterManager.getMonster(monsterIndex).getLapRevenue().multiply(battle.speedScale);
		player.addGoldIfValid(revenue);
		
		return revenue;
	}
	
	@Override
	public void onPortalEnter(float x, float y, float skipped)
	{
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
			effect.update(1 / 625f);
		}
	}
	
	@Override
	protected void onRemoved()
	{
		super.onRemoved();
		if (effect != null)
		{
			effect.removeFromParent();
			effect = null;
		}
		if (attackEffect != null)
		{
			attackEffect.removeFromParent();
			attackEffect = null;
		}
	}
	
	public void playAnimation(String name)
	{
		figure.setResource(name);
		figure.setAction(currentAnimation);
		figure.getRoot().setRotation(180);
	}
	
	public void startAttack(String attackAnimation)
	{
		attackState = 1;
		this.attackAnimation = attackAnimation;
		if (effect != null)
		{
			effect.removeFromParent();
			effect = null;
		}
	}
	
	public void stopAttack()
	{
		attackState = 0;
		if (attackEffect != null)
		{
			attackEffect.removeFromParent();
			attackEffect = null;
		}
	}
	
	public void setDamageBonus(float bonus)
	{
		damageBonus = bonus;
	}
	
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}
	
	public void resetFigure()
	{
		MonsterEntity data = player.monsterManager.getMonster(monsterIndex);
		figure.setResource(data.getRunResName());
		figure.setAction(currentAnimation);
		figure.getRoot().setRotation(180);
	}
	
	public void setStun(float knockback, float duration)
	{
		this.knockback = knockback;
		this.stunTimer = duration;
	}
	
	public boolean isStunned()
	{
		return stunTimer > 0;
	}
	
	public void setHighlighted(boolean highlighted)
	{
	
	}
}
