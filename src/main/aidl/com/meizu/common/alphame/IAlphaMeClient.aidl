package com.meizu.common.alphame;

import com.meizu.common.alphame.Args;

/** The callback a client of the AlphaMe service hands it. */
interface IAlphaMeClient {
    void onReceiver(in Args value);
    void onResult(in Args param);
}
