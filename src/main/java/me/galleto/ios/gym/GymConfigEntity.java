/*
 * Gson fills this from config.json, so field names must match the JSON keys. targets holds the
 * scheme names the helper offers by index, pgyStg supplies the keys for Debug builds and pgyPrd
 * those for Release. The two token strings are not read by GymBuildHelper.
 */
package me.galleto.ios.gym;

import java.util.List;

public class GymConfigEntity {
	private String stg_fir_token;
	private String prd_fir_token;
	private List<String> targets;
	
	private PgyConfigEntity pgyPrd;
	private PgyConfigEntity pgyStg;
	
	public PgyConfigEntity getPgyPrd() {
		return pgyPrd;
	}
	public void setPgyPrd(PgyConfigEntity pgyPrd) {
		this.pgyPrd = pgyPrd;
	}
	public PgyConfigEntity getPgyStg() {
		return pgyStg;
	}
	public void setPgyStg(PgyConfigEntity pgyStg) {
		this.pgyStg = pgyStg;
	}
	public String getStg_fir_token() {
		return stg_fir_token;
	}
	public void setStg_fir_token(String stg_fir_token) {
		this.stg_fir_token = stg_fir_token;
	}
	public String getPrd_fir_token() {
		return prd_fir_token;
	}
	public void setPrd_fir_token(String prd_fir_token) {
		this.prd_fir_token = prd_fir_token;
	}
	public List<String> getTargets() {
		return targets;
	}
	public void setTargets(List<String> targets) {
		this.targets = targets;
	}
	
	
}
