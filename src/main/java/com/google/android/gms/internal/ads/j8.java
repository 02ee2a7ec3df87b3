package com.google.android.gms.internal.ads;

import com.belritor.timer.ui.MainActivity;
import com.google.android.gms.internal.consent_sdk.g_2;

import connection.ClientImpl;

/** Connection listener of the second billing client: ends it once it answers, as g_2 does. */
public final class j8 extends g_2 {

    /** The int is the caller's tag; this listener has one action. */
    public j8(MainActivity activity, int tag, ClientImpl client) {
        super(activity, client);
    }
}
