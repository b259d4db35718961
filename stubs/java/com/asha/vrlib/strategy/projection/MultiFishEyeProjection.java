// Stand-in for the MD360 VR player library (not served here): the fish-eye projection. The
// stand-in draws nothing, so its settings are not kept.
package com.asha.vrlib.strategy.projection;

import com.asha.vrlib.common.MDDirection;

public class MultiFishEyeProjection extends AbsProjectionStrategy {

    public MultiFishEyeProjection(float radius, MDDirection direction) {
    }
}
