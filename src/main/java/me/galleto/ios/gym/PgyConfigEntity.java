/*
 * Package-private key pair loaded from config.json by Gson; GymBuildHelper puts its values into
 * the template's {pgyApiKey} and {pgyUserKey} placeholders.
 */
package me.galleto.ios.gym;

class PgyConfigEntity{
	private String pgyApiKey;
	private String pgyUserKey;
	
	public String getPgyApiKey() {
		return pgyApiKey;
	}
	public void setPgyApiKey(String pgyApiKey) {
		this.pgyApiKey = pgyApiKey;
	}
	public String getPgyUserKey() {
		return pgyUserKey;
	}
	public void setPgyUserKey(String pgyUserKey) {
		this.pgyUserKey = pgyUserKey;
	}
	
	
}
