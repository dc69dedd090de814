// Stand-in for the mobile ads SDK, which no registry here serves: only a key for network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
