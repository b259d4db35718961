// Stand-in for the MD360 VR player library (not served here): makes custom projection strategies by type id.
package com.asha.vrlib.strategy.projection;

public interface IMDProjectionFactory {
    AbsProjectionStrategy createStrategy(int type);
}
