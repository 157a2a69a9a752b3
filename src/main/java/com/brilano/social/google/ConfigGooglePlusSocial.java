package com.brilano.social.google;

import com.brilano.social.ZenSocialSDKAdapterConfig;

/**
 * Config of the Google Plus adapter: names GooglePlusSocial as the class to build.
 */
public class ConfigGooglePlusSocial extends ZenSocialSDKAdapterConfig {
	public ConfigGooglePlusSocial() {
		// Renaming GooglePlusSocial means changing this string too.
		adapter_class_name = "com.brilano.social.google.GooglePlusSocial";
	}
}
