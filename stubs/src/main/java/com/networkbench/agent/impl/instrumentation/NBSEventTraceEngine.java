/*
 * Stand-in for the NetworkBench (Tingyun) agent (com.networkbench, not served), plain: the
 * click-tracing hooks do nothing.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTraceEngine {

    public static void onClickEventEnter(View view, Object listener) {
    }

    public static void onClickEventExit() {
    }
}
