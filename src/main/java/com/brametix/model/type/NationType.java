package com.brametix.model.type;

import java.util.List;

/**
 * Countries media come from; toString gives the Korean name.
 */
public enum NationType {
	Korea("한국"), Japan("일본"), China("중국"), Taiwan("대만"), HongKong("홍콩"), USA("미국"), UK("영국"),
	France("프랑스"), Germany("독일"), Italy("이탈리아"), Spain("스페인"), Canada("캐나다"), Thailand("태국");

	private final String korName;

	NationType(String korName) {
		this.korName = korName;
	}

	/**
	 * Because toString gives the Korean name, name() is the value to use as an identifier.
	 */
	@Override
	public String toString() {
		return korName;
	}

	/** The countries offered first in choice lists. */
	public static List<NationType> majorCountryList() {
		// List.of is unmodifiable: adding to or removing from the returned list throws.
		return List.of(Korea, Japan, China, USA, UK, France);
	}

	/** The country with this Korean name, or null when none has it. */
	public static NationType toEnumByKorName(String korName) {
		// Exact, case-sensitive match; null or an unknown name ends in null.
		for(NationType nation : values()) {
			if(nation.korName.equals(korName)) {
				return nation;
			}
		}
		return null;
	}
}
