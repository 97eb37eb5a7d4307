package com.example.appsflyer_lib;

public final class R {
  private R() {}
}
