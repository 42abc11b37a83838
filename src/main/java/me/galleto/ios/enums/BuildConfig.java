package me.galleto.ios.enums;

public enum BuildConfig{
	Debug,
	Release;

	public boolean equals(String source) {
		return this.toString().equalsIgnoreCase(source);
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
	public static BuildConfig parse(String value) {
		if(Debug.equals(value)) {
			return Debug;
		}
		return Release;
	}
	
}
