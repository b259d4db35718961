// Stand-in for the MD360 VR player library (not served here): the ray of a touch pick.
package com.asha.vrlib.model;

public class MDRay {
}
