// Stand-in for the ad network's banner sizes; the ad network can't run here.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
