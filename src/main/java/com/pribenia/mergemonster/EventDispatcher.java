/*
 * Routes Player events to owner-keyed callbacks, with one ordered owner-to-callback map per
 * Player.EventType ordinal. Events either go into a queue that flushQueued drains, or are sent at
 * once by dispatch. Both paths reach notifyListeners, which runs Runnable callbacks and passes an
 * Integer reward to RewardCallback callbacks of the two video events. While the dispatching flag
 * is set, unregister calls are stored and only applied after the outermost delivery ends, so maps
 * are not changed under a running loop. currentType, which is shared across both paths, stops a
 * type from re-dispatching itself from one of its own listeners.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

public class EventDispatcher {
    
    /**
     * Sizes the listener array, so each event's ordinal indexes its own map.
     */
    final int eventTypeCount=Player.EventType.values().length;

    private OrderedMap<Object,Object>[] listeners;
    private OrderedMap<Integer,Object[]> queuedEvents = new OrderedMap<>();
    private Array<Object> deferredRemovals = new Array<>(Object.class);
    /**
     * Created on first deferred per-type removal and set back to null once applied.
     */
    private Array<PendingRemoval> deferredTypeRemovals;
    private boolean dispatching = false;


    EventDispatcher() {
        // Java cannot create a generic array, so a raw array is used; each slot is then filled so
        // no entry is null.
        listeners = new OrderedMap[eventTypeCount];
        for (int i = 0; i < listeners.length; i++) {
            listeners[i] = new OrderedMap<Object,Object>();
        }
    }

    /** 注册事件回调函数。
     * @param owner 监听器所有者对象，用于后续注销监听器
     * @param event 要监听的事件类型
     * @param callback 事件触发时要执行的回调函数，可以是Runnable或RewardCallback */
    public void register(Object owner, Player.EventType event, Object callback) {
        // A removal of this owner and type deferred earlier in the running dispatch is dropped, so it
        // does not take the callback registered after it.
        if (deferredTypeRemovals != null) {
            for (int i = deferredTypeRemovals.size - 1; i >= 0; i--) {
                PendingRemoval pair = deferredTypeRemovals.items[i];
                if (pair.type == event.ordinal() && pair.target == owner) deferredTypeRemovals.removeIndex(i);
            }
        }
        // Registration is never deferred. A second registration by the same owner for the same
        // type replaces the earlier callback.
        listeners[event.ordinal()].put(owner, callback);
    }

    /** 从所有 EventType 中注销对应对象的 Callback */
    public void unregister(Object key) {
        if (dispatching) {
            deferredRemovals.add(key);
        } else {
            for (int i = 0; i < eventTypeCount; i++) {
                listeners[i].remove(key);
            }
        }
    }

    /** 从特定 EventType 中注销对应对象的 Callback */
    public void unregisterFromType(Object key, Player.EventType type) {
        if (dispatching) {
            if (deferredTypeRemovals == null) {
                deferredTypeRemovals = new Array<>(PendingRemoval.class);
            }
            deferredTypeRemovals.add(new PendingRemoval(type.ordinal(), key));
        } else {
            listeners[type.ordinal()].remove(key);
        }
    }

    /** 队列一个事件触发，在 flushQueued 时执行。 */
    public void queue(Player.EventType type, Object[] args) {
        // Keyed by ordinal, so queueing a type that is already queued replaces its arguments
        // rather than adding a second delivery.
        queuedEvents.put(type.ordinal(), args);
    }

    /** 清空队列的事件。逐个执行通知事件。 */
    void flushQueued() {
        if (!queuedEvents.isEmpty()) {
            // 换出队列，派发期间新加入的事件留到下一次处理
            OrderedMap<Integer,Object[]> currentQueue = queuedEvents;
            // A fresh map takes anything queued by listeners during this flush, leaving it for the
            // next flush instead of growing the map being iterated.
            queuedEvents = new OrderedMap<>();
            dispatching = true;
            Player.EventType[] values = Player.EventType.values();
            for (ObjectMap.Entry<Integer,Object[]> entry : currentQueue) {
                Player.EventType type = values[entry.key];
                // Marks the type being delivered, so a dispatch of that same type from one of its
                // listeners returns early.
                currentType=type;
                notifyListeners(entry.key, entry.value);
            }
            dispatching = false;
            currentType=null;
            // Runs after dispatching is cleared, so these removals take effect at once.
            applyDeferredRemovals();
        }
    }
    
    void applyDeferredRemovals() {
        if (deferredTypeRemovals != null) {
            for (int i = 0; i < deferredTypeRemovals.size; i++) {
                PendingRemoval pair = deferredTypeRemovals.items[i];
                listeners[pair.type].remove(pair.target);
            }
            // Nulling the list also lets register skip its cancellation scan until a new deferred
            // removal appears.
            deferredTypeRemovals = null;
        }
        if (deferredRemovals.size > 0) {
            for (int j=0;j<deferredRemovals.size;++j) {
                for (int i = 0; i < eventTypeCount; i++) {
                    listeners[i].remove(deferredRemovals.items[j]);
                }
            }
            deferredRemovals.clear();
        }
    }

    private Player.EventType currentType;
    /** 立马触发事件 */
    public void dispatch(Player.EventType type,Object[] args){
        OrderedMap<Object,Object> map = listeners[type.ordinal()];
        if (map.isEmpty())return;
        // For example, if a VideoReward listener dispatches VideoReward, nothing happens. If it
        // dispatches another type, that type runs and then VideoReward is restored as the current
        // type.
        if(currentType==type)return; // 防止递归调用导致的无限循环
        // A dispatch from inside a listener hands the outer dispatch's state back, and leaves the
        // removals to it.
        boolean outerDispatching = dispatching;
        Player.EventType outerType = currentType;
        dispatching = true;
        currentType=type;
        notifyListeners(type.ordinal(), args);
        currentType=outerType;
        dispatching = outerDispatching;
        // Only the outermost delivery applies the stored removals, because an outer loop may still
        // be iterating a map.
        if (!outerDispatching) applyDeferredRemovals();
    }

    /** 通知 {@link #listeners} 中对应事件的侦听器
     * @param eventCode 事件类别ID，参见{@link #queue(Player.EventType, Object[]) }
     * @param args 通知事件侦听器时传递给侦听器的事件参数 */
    void notifyListeners(int eventCode, Object[] args) {
        OrderedMap<Object,Object> map = listeners[eventCode];
        if (map.isEmpty())return;
        for(ObjectMap.Entry<Object,Object> cb:map){
            // Any callback that is not a Runnable is cast to RewardCallback for the two video
            // events, which need an Integer in args[0]. For other event types such a callback is
            // skipped.
            if(cb.value instanceof Runnable){
                ((Runnable)cb.value).run();
            }else if(eventCode==Player.EventType.VideoReward.ordinal()){
                ((Player.RewardCallback)cb.value).onReward((Integer)args[0]);
            }else if (eventCode==Player.EventType.VideoSkip.ordinal()){
                ((Player.RewardCallback)cb.value).onReward((Integer)args[0]);
            }
        }
    }

    /**
     * A deferred removal: the event ordinal and the owner to drop from it.
     */
    class PendingRemoval {
        int type;
        Object target;
        PendingRemoval(int type, Object target) {
            this.type = type;
            this.target = target;
        }
    }

}
