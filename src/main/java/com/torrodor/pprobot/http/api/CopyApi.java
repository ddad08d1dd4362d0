package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

public final class CopyApi implements b_2 {

    @Override
    public String a() {
        return "";
    }

    public static final class Bean{

    }
}
