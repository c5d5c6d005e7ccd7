// Stand-in for the Facebook Audience Network SDK (not served): no network, no content.
package com.facebook.ads;

public interface Ad {
}
