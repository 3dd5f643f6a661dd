package com.alnovia.ai.edge;

/** @noinspection ALL*/
public final class R {

    private R() {
    }

}
