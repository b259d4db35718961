// Stand-in for the MD360 VR player library (not served here): a projection's direction.
package com.asha.vrlib.common;

public enum MDDirection {
    HORIZONTAL, VERTICAL
}
