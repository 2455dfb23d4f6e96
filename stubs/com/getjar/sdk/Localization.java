// Stand-in for the GetJar SDK's price localization: the recommended price is the given price.
package com.getjar.sdk;

public class Localization {

	public Localization(GetJarContext context) {
	}

	public long getRecommendedPrice(long price) {
		return price;
	}
}
