/*
 * Export types whose text form swaps underscores for hyphens, so app_store prints as app-store;
 * parse compares that text case-insensitively and falls back to development.
 */
package me.galleto.ios.enums;

public enum ArchiveType{
	development,
	enterprise,
	app_store
	;

	public boolean equals(String source) {
		return this.toString().equalsIgnoreCase(source);
	}

	@Override
	public String toString() {
		return super.toString().replace("_", "-");
	}
	
	public static ArchiveType parse(String value) {
		if(app_store.equals(value)) {
			return app_store;
		}
		if(enterprise.equals(value)) {
			return enterprise;
		}
		return development;
	}
	
}
