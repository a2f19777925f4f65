/*
 * Keeps, for each GameEvent, an ordered map from owner key to callback, and holds at most one
 * queued argument set per event until update delivers it. Delivery in update walks the queued
 * events in queue order and calls each event's callbacks in insertion order. While that walk runs,
 * the iterating flag sends addListener and removeListener into pending lists instead of the maps.
 * Update applies those lists after the walk, removals before additions, so callbacks can subscribe
 * or unsubscribe without changing a map being read.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

public class EventBus{
    
    public interface Callback{
        public void invoke(Object... args);
    }
    
    public static class Registration{
        public GameEvent event;
        public Object key;
        public Callback callback;
        
        public Registration(GameEvent event,Object key,Callback callback){
            this.event=event;
            this.key=key;
            this.callback=callback;
        }
    }
    
    /**
     * Insertion order of owners here is the order their callbacks run in.
     */
    ObjectMap<GameEvent,OrderedMap<Object,Callback>> listenersByEvent;
    
    /**
     * Queued events with their arguments, in the order first queued.
     */
    OrderedMap<GameEvent,Object[]> queuedArgs;
    
    /**
     * True only while update delivers queued events; it decides whether registration changes are
     * applied now or deferred.
     */
    boolean iterating=false;
    
    Array<Registration> pendingAdds=new Array<>();
    
    Array<Registration> pendingRemoves=new Array<>();
    
    public EventBus(){
        listenersByEvent=new OrderedMap<>();
        queuedArgs=new OrderedMap<>();
    }
    
    /**
     * Outside delivery, a second call with the same event and key replaces the earlier callback.
     */
    public void addListener(GameEvent event,Object key,Callback callback){
        if(!iterating){
            if(!listenersByEvent.containsKey(event)){
                OrderedMap<Object,Callback> map=new OrderedMap<>();
                map.put(key, callback);
                listenersByEvent.put(event, map);
            }else{
                OrderedMap<Object,Callback> eventListeners=listenersByEvent.get(event);
                eventListeners.put(key,callback);
            }
        }else{
            pendingAdds.add(new Registration(event, key, callback));
        }
    }
    
    public void removeListener(Object key){
        if(!iterating){
            for(ObjectMap.Entry<GameEvent,OrderedMap<Object,Callback>> entry:listenersByEvent){
                entry.value.remove(key);
            }
        }else{
            // An addition of the same key made earlier in this loop is dropped with it.
            for(int i=pendingAdds.size-1;i>=0;--i){
                if(key.equals(pendingAdds.get(i).key))pendingAdds.removeIndex(i);
            }
            // A null event marks the removal as applying to every event, which update handles in
            // its key-only branch.
            pendingRemoves.add(new Registration(null, key, null));
        }
    }
    
    public void queueEvent(GameEvent event,Object... args){
        // Only the first queued arguments are kept: queueing an event again before update ignores
        // the new args. An event queued by a callback during its own delivery is also ignored,
        // since it is still in the map and gets removed after delivery.
        if(!queuedArgs.containsKey(event)){
            queuedArgs.put(event, args);
        }
    }
    
    public void update(float delta){
        if(queuedArgs.size>0){
            iterating=true;
            // The key list is copied, so events first queued by callbacks during this loop are not
            // in the copy and stay queued for the next update.
            Array<GameEvent> keys=new Array<GameEvent>(queuedArgs.orderedKeys());
            // 有效处理队列事件
            for(int i=0;i<keys.size;++i){
                GameEvent key=keys.get(i);
                Object[] args=queuedArgs.get(key);
                OrderedMap<Object,Callback> eventListeners=listenersByEvent.get(key);
                if(eventListeners!=null){
                    Array<Object> listeners=eventListeners.orderedKeys();
                    for(int j=0;j<listeners.size;++j){
                        // Listener maps cannot change during this loop, because add and remove are
                        // deferred while iterating is true.
                        eventListeners.get(listeners.items[j]).invoke(args);
                    }
                }
                // Removal comes after delivery, so the containsKey check in queueEvent holds while
                // the callbacks run.
                queuedArgs.remove(key);
            }
            iterating=false;
        }
        if(pendingRemoves.size>0){
            for(int i=0;i<pendingRemoves.size;++i){
                Registration reg=pendingRemoves.get(i);
                // A removal carrying both event and key affects only that event; one with only a
                // key is removed from every event.
                if(reg.event!=null&&reg.key!=null){
                    ObjectMap<Object,Callback> map=listenersByEvent.get(reg.event);
                    if(map!=null){
                        map.remove(reg.key);
                    }
                }else if(reg.key!=null){
                    for(ObjectMap.Entry<GameEvent,OrderedMap<Object,Callback>> map:listenersByEvent){
                        map.value.remove(reg.key);
                    }
                }
            }
            pendingRemoves.clear();
        }
        if(pendingAdds.size>0){
            for(int i=0;i<pendingAdds.size;++i){
                Registration reg=pendingAdds.get(i);
                OrderedMap<Object,Callback> map=listenersByEvent.get(reg.event);
                if(map==null){
                    map=new OrderedMap<>();
                    listenersByEvent.put(reg.event, map);
                }
                if(!map.containsKey(reg.event)){
                    map.put(reg.key, reg.callback);
                }
            }
            pendingAdds.clear();
        }
    }
}
