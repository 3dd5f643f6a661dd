package com.alnovia.agentapi.common;

public final class R {
  private R() {}
}
