// Stand-in for com.facebook.ads.Ad of the Facebook Audience Network SDK (not rebuilt here): the type its callbacks name.
package com.facebook.ads;

public interface Ad {
}
