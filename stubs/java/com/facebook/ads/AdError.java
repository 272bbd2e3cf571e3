// Stand-in for Facebook Audience Network (com.facebook.ads.AdError).
package com.facebook.ads;

public class AdError {
}
