// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize: the code only passes one
// through to a banner, which never fills here.
package com.facebook.ads;

public class AdSize {
}
