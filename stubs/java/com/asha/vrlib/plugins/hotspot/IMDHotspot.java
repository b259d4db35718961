// Stand-in for the MD360 VR player library (not served here): a hotspot a touch pick can hit.
package com.asha.vrlib.plugins.hotspot;

public interface IMDHotspot {
}
