// Stand-in for the host SDK's DislikeInteractionCallback (the host that loads this plug-in is not here).
package com.velrovo.naga.ads;

public interface DislikeInteractionCallback {
    void onSelected(int position, String value);
}
