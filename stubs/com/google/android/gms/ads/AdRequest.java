// Stand-in for the ads SDK's ad request: it carries nothing, since no ad is ever fetched.
package com.google.android.gms.ads;

public class AdRequest {
}
