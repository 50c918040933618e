package mobi.alriro.lib.resource.manager;

import mobi.alriro.lib.resource.WBRes;

/**
 * A list of resources, looked up by position or by name.
 */
public interface WBManager {

    int getCount();

    /**
     * Indexes run from 0 to getCount() - 1, as the adapters use them.
     */
    WBRes getRes(int index);

    /**
     * This looks a resource up by the name set with setName.
     */
    WBRes getRes(String name);

    boolean isRes(String name);
}
