// Stand-in for the GetJar SDK's reward page: shows nothing and answers unpaid; a purchase arrives only by a test's purchaseShownProductForTest().
package com.getjar.sdk;

import android.os.Bundle;

import com.getjar.sdk.response.PurchaseSucceededResponse;

public class GetJarPage {
	private static GetJarPage shownPage;
	private final GetJarContext context;
	private ConsumableProduct product;

	public GetJarPage(GetJarContext context) {
		this.context = context;
	}

	public void setProduct(ConsumableProduct product) {
		this.product = product;
	}

	public void showPage() {
		shownPage = this;
	}

	/** Test hook: the last shown page's product is bought; the response goes to the context's receiver. False when no page was shown. */
	public static boolean purchaseShownProductForTest() {
		GetJarPage page = shownPage;
		shownPage = null;
		if (page == null || page.product == null) {
			return false;
		}
		Bundle data = new Bundle();
		data.putSerializable("response", new PurchaseSucceededResponse());
		page.context.receiver.send(0, data);
		return true;
	}
}
