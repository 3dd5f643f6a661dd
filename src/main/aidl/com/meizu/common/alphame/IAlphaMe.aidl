package com.meizu.common.alphame;

import com.meizu.common.alphame.Args;

/** The AlphaMe system service ("alphame_server"); each client registers its callback binder first. */
interface IAlphaMe {
    void addClient(IBinder client);
    void collect(String name, in Args args);
    /** Answers through the client's onResult with [result, id]. */
    void exec(IBinder client, String name, in Args args, int keep, int id);
    /** Delivers each of the actions to the client's onReceiver with [action, payload, id]. */
    void registerActionReceiver(IBinder client, in List<String> actions, int id);
    void unregisterActionReceiver(IBinder client, int id);
}
