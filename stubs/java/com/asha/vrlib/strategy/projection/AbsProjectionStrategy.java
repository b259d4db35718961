// Stand-in for the MD360 VR player library (not served here): the base of the projection strategies.
package com.asha.vrlib.strategy.projection;

public abstract class AbsProjectionStrategy {
}
