// Stand-in for the Facebook SDK's request response: carries nothing.
package com.facebook;

public class Response {
}
