/*
 * BroadcastHub calls onReceive on the main thread for each matching action.
 */
package com.business.scene.event.broadcast;

import android.content.Context;
import android.content.Intent;

public interface EventReceiver {
    void onReceive(Context context, Intent intent);
}
