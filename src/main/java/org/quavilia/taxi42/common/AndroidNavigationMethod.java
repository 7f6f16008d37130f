/*
 * Describes one way to hand navigation off on Android: a display name, a package name, a URI
 * pattern and an optional fallback URI. All four are set once in the constructor and then only
 * read back.
 */
package org.quavilia.taxi42.common;

public class AndroidNavigationMethod {

	private String displayName;
	private String packageName;
	private String uriPattern;
	private String alternativeUri;

	public AndroidNavigationMethod(String displayName, String packageName,
			String uriPattern, String alternativeUri) {
		this.displayName = displayName;
		this.packageName = packageName;
		this.uriPattern = uriPattern;
		this.alternativeUri = alternativeUri;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUriPattern() {
		return uriPattern;
	}
	
	public String getAlternativeUri(){
		return alternativeUri;
	}
	
	/**
	 * Null and "" both count as no alternative URI, but a string of spaces counts as present
	 * because isEmpty does not trim.
	 */
	public boolean hasAlternativeUri(){
		return alternativeUri!=null && !alternativeUri.isEmpty();
	}
}
