// Stand-in for the old OS X MRJ toolkit's four-character type code (com.apple.mrj.MRJOSType).
package com.apple.mrj;

public class MRJOSType {
	private final String code;

	public MRJOSType(String code) {
		this.code = code;
	}

	public String toString() {
		return code;
	}
}
