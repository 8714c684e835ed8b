// Stand-in for the ad library's ad request: no network, so it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	// the emulator as a test device
	public static final String a = "emulator";

	public static class Builder {
		// adds a test device
		public Builder b(String device) {
			return this;
		}

		// builds the request
		public AdRequest a() {
			return new AdRequest();
		}
	}
}
