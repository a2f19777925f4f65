package com.pribenia.mergemonster;

/**
 * Outcome of a game action. Only Ok counts as success, and every other constant names why the
 * action was refused.
 */
public enum ResultCode {
	/**未生效*/
	Invalid,
	
    Ok,
    /**map满*/
    LackAvailablePark,
    InvalidIndex,
    /**两个碰撞的精灵id不相等*/
    MonsterIdDiff,
    /**查找停车位失败*/
    InvalidPark,
    /**精灵没有停车*/
    MonsterNeedStop,
    /**两个碰撞在一起的精灵等级不一致*/
    MonsterNeedDiff,
    /**目标停车位不为空*/
    TargetNotEmpty,
    /**原停车位为空*/
    EmptyPark,
    /**精灵没有在地图上面跑*/
    MonsterNeedRunning,
    /**余额不足*/
    GoldNotEnough,
    /**钻石余额不足*/
    DiamondNotEnough,
    /**地图跑动精灵达到最大数量*/
    ToMaxRunningCount,
    /**精灵等级未解锁*/
    MonsterNotUnlock,
    /**精灵缓存池数量不足，请收回地图精灵*/
    MonsterCountNotEnough,
    /**精灵不能用金币购买*/
    MonsterCannotBuyByGold,
    /**精灵不能用钻石购买*/
    MonsterCannotBuyByDiamond,
    /**幸运转盘开启条件不满足*/
    LuckyStarInValid,
    /**幸运宝箱正在解密中*/
    InvalidBoxState,
    /**幸运宝箱为空*/
    EmptyLuckyBox,
    /**已经到达最大级别*/
    ToMaxLevel,
    /**未达到领取时间*/
    TimeNotArrived,
    /**达到领取次数*/
    ToMaxRecieveTimes,
    /**开关关闭*/
    NoSwitch,
    /**最大精灵数量*/
    MaxMonsterId,
    /**评价过了*/
    EvaluateHadAction,
    /**已点击商店链接*/
    HadClickStoreLink,
    /**已点击过反馈按钮*/
    HadClickFeedback,
    /**没到时间间隔*/
    NoClickInterval,
	/**Fairy上锁*/
	FairyLock,
	/**已激活的Fairy*/
	FairyHadActive,
	/**Fairy等级太高*/
	FairyLevelLimit,
	/**未激活的Fairy*/
	FairyNoActive;

	public boolean isFailed() {
		// Invalid counts as a failure too. isFailed is always the negation of isOk.
		return this != Ok;
	}
	public boolean isOk() {
		return this == Ok;
	}
}
