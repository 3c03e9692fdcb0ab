// Stand-in for the Facebook SDK's FacebookException, which is not served here.
package com.facebook;

public class FacebookException extends RuntimeException {
}
