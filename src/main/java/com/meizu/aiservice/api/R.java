package com.meizu.aiservice.api;

public final class R {

    private R() {
    }

}
