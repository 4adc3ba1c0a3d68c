/*
 * A registry of pluses, reachable by key or as a list, plus a Context and IPlusConnector given to
 * init. It also receives the IFrameworkBase callbacks, and its IEventFilters bits form register's
 * eventFilters argument.
 */
package com.talrabex.android.input.riyu.framework;

import android.content.Context;

import java.util.List;

public interface IPlusManager extends IFrameworkBase, IEventFilters{
    void init(Context context, IPlusConnector connector);

    void register(IPlus plus);

    void register(IPlus plus, int eventFilters);
    
    void unregister(IPlus plus);
    
    void setPlusConnector(IPlusConnector connector);

    IPlusConnector getPlusConnector();
    
    IPlus getPlus(String key);

    List<IPlus> getPluses();
    
    Context getContext();
}
