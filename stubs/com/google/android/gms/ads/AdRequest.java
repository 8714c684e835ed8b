// Stand-in for the ad library's ad request, built with the test devices it names.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
	// the emulator as a test device
	public static final String a = "emulator";

	public final List<String> testDevices = new ArrayList<String>();

	public static class Builder {
		private final AdRequest request = new AdRequest();

		// adds a test device
		public Builder b(String device) {
			request.testDevices.add(device);
			return this;
		}

		// builds the request
		public AdRequest a() {
			return request;
		}
	}
}
