// Stand-in for the in-app billing helper's purchase record; made only by a test.
package com.lanleria.twin.util;

public class Purchase {
	private final String sku, developerPayload;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
