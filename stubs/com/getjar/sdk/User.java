// Stand-in for the GetJar SDK's user record.
package com.getjar.sdk;

public class User {
}
