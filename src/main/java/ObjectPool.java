/**
 * Fixed-size pool of Actor objects in which the active flag marks use. acquire activates the first
 * inactive actor, release and releaseAll deactivate them, and usedCount tracks how many were
 * handed out. Every element must be an Actor, because each scan casts to it.
 */
public final class ObjectPool {
    private Object[] items;
    private int lastIndex;
    private int usedCount;

    /**
     * Copies the references into a new array and deactivates each one, so the pool starts with
     * nothing in use.
     */
    public ObjectPool(Object[] actors) {
        lastIndex = 0;
        usedCount = 0;
        items = new Object[actors.length];
        for(int i = 0; i < actors.length; i++) {
            items[i] = actors[i];
            ((Actor)items[i]).setActive(false);
        }
    }
    /**
     * Linear scan from slot 0. Returns null, after printing, when every actor is active.
     */
    public final Object acquire() {//find free actor
        for(int i = 0; i < items.length; i++) {
            if(!((Actor)items[i]).isActive()) {
                ((Actor)items[i]).setActive(true);
                // Remembers the slot of the last acquire or findInUse for getLastIndex.
                lastIndex = i;
                usedCount++;
                return items[i];
            }
        }
        System.out.println("ObjectPool..there is no free actor!");
        return null;
    }

    public final Object findInUse() {//find used actor
        for(int i = 0; i < items.length; i++) {
            if(((Actor)items[i]).isActive()) {
                lastIndex = i;
                return items[i];
            }
        }
        System.out.println("ObjectPool..there is no uesd actor!!!");
        return null;
    }

    /**
     * Decrements without checking the actor's state, so each acquired actor must be released
     * exactly once to keep usedCount right.
     */
    public final void release(Object actor) {
        ((Actor)actor).setActive(false);
        usedCount--;
    }

    public final Object[] getItems() {
        return items;
    }

    public final int getUsedCount() {
        return usedCount;
    }

    /**
     * Nulls every slot; the scanning methods cast each slot, so they must not run afterwards.
     */
    public final void clear() {
        for(int i = 0; i < items.length; i++)
            items[i] = null;

    }

    public final void releaseAll() {
        for(int i = 0; i < items.length; i++)
            if(((Actor)items[i]).isActive()) {
                ((Actor)items[i]).setActive(false);
                usedCount--;
            }

        // usedCount falls by one per actor deactivated here.
        lastIndex = 0;
    }

    public final int getSize() {
        return items.length;
    }

    public final int getLastIndex() {
        return lastIndex;
    }
}
