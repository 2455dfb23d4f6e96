// Stand-in for the GetJar SDK's purchase result; sent only by GetJarPage.purchaseShownProductForTest().
package com.getjar.sdk.response;

import java.io.Serializable;

public class PurchaseSucceededResponse implements Serializable {
}
