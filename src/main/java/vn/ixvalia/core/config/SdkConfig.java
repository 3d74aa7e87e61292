/*
 * Process-wide SDK settings held in mutable static fields, each null until some caller assigns it.
 */
package vn.ixvalia.core.config;

public final class SdkConfig {

	public static String SERVER_URL ;
	public static String GAME ;
	public static String CONFIG_CONTENT_PROVIDER ;
	public static String CONTENT_PROVIDER ;
	public static String PARTNER_EMAIL ;
	public static String PRIVATE_KEY ;
	public static String CHANNEL_CODE ;
}
