// Stand-in for the GetJar SDK's product record (nothing reads its values).
package com.getjar.sdk;

public class ConsumableProduct {

	public ConsumableProduct(String id, String name, String description, long amount) {
	}
}
