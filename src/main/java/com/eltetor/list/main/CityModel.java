/*
 * Holds one region entry: a sort key, a dialling code and local and English names, all defaulting
 * to China. It returns the display name chosen by the language given at construction.
 */
package com.eltetor.list.main;

import java.io.Serializable;

public class CityModel implements Serializable {
	private String NameSort;
	private String RegionCode = "86";
	private String RegionEnglishName = "China";
	/**
	 * 地区名
	 */
	private String RegionName = "中国";

	private String language;

	/**
	 * The language is fixed here, since no setter changes it.
	 */
	public CityModel(String language) {
		this.language = language;
	}

	/**
	 * 获取Name
	 * 
	 * @return name
	 */
	public String getRegionName() {
		return RegionName;
	}

	/**
	 * 设置Name
	 * 
	 * @param cityName
	 */
	public void setRegionName(String cityName) {
		this.RegionName = cityName;
	}

	public String getNameSort() {
		return NameSort;
	}

	public void setNameSort(String nameSort) {
		NameSort = nameSort;
	}

	public String getRegionCode() {
		return RegionCode;
	}

	public void setRegionCode(String regionCode) {
		RegionCode = regionCode;
	}

	public String getRegionEnglishName() {
		return RegionEnglishName;
	}

	public void setRegionEnglishName(String regionEnglishName) {
		RegionEnglishName = regionEnglishName;
	}

	public String getValidRegionName() {
		// Only the exact string "cn" selects the local name; any other value, including null,
		// returns the English name.
		return "cn".equals(language) ? getRegionName() : getRegionEnglishName();
	}
}
