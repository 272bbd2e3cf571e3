// Stand-in for the Calldorado caller-id SDK (not available): only the start call the app makes.
// It does nothing and never reaches a network.
package com.calldorado;

import android.content.Context;

public class Calldorado {

    public static void a(Context context) {
    }
}
