// Stand-in for the fragment registry of the outside library com.registry.core (not available):
// only the member the app calls; nothing is registered, so unregistering has nothing to do.
package com.registry.core;

import android.support.v4.app.Fragment;

public class FragmentRegistry {

    public void unregister(Fragment fragment) {
    }
}
