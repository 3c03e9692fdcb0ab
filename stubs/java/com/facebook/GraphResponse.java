// Stand-in for the Facebook SDK's GraphResponse, which is not served here.
package com.facebook;

public class GraphResponse {

	GraphResponse() {
	}
}
