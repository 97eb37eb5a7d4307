/*
 * Holds the geographic lookup result for one IP address: country, region, city, postal, metro and
 * area codes, plus latitude and longitude. The short constructor fills only country, region name,
 * city and coordinates, while the long one sets every field. equals and hashCode both cover all
 * eleven fields and treat null fields consistently, so two instances with the same values collide
 * and compare equal in hash-based collections.
 */
package com.dh.traceping.config;

public class HopGeoInfo {
	/**
	 * Fields start as empty strings or 0.0, so fields the short constructor never assigns (ip,
	 * areaCode, metroCode, regionCode, zipcode) read as "" rather than null. Arguments passed in
	 * can still be null.
	 */
	private String countryCode = "";
	private String countryName = "";
	private String ip = "";
	private String city = "";

	private String areaCode = "";
	private Double latitude = 0.0d;
	private Double longitude = 0.0d;
	private String metroCode = "";
	private String regionCode = "";
	private String regionName = "";
	private String zipcode = "";

	/**
	 * Takes region name but not region code, so regionCode stays "" after this constructor.
	 */
	public HopGeoInfo(String countryCode, String countryName, String regionName, String city, Double latitude,
			Double longitude) {
		super();
		this.countryCode = countryCode;
		this.countryName = countryName;
		this.regionName = regionName;
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * The parameter order differs from the field declaration order: regionCode comes before
	 * regionName, zipcode follows city, and metroCode and areacode come last. Nine of the eleven
	 * are Strings, so a swapped argument still compiles.
	 */
	public HopGeoInfo(String ip, String countryCode, String countryName, String regionCode, String regionName,
			String city, String zipcode, Double latitude, Double longitude, String metroCode, String areacode) {
		super();
		this.ip = ip;
		this.countryCode = countryCode;
		this.countryName = countryName;
		this.regionCode = regionCode;
		this.regionName = regionName;
		this.city = city;
		this.zipcode = zipcode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.metroCode = metroCode;
		this.areaCode = areacode;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String country_code) {
		this.countryCode = country_code;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String country_name) {
		this.countryName = country_name;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String region_code) {
		this.regionCode = region_code;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String region_name) {
		this.regionName = region_name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getMetroCode() {
		return metroCode;
	}

	public void setMetroCode(String metro_code) {
		this.metroCode = metro_code;
	}

	/**
	 * The accessor pair for areaCode is spelled getAreacode and setAreacode, matching the
	 * constructor parameter rather than the field.
	 */
	public String getAreacode() {
		return areaCode;
	}

	public void setAreacode(String areacode) {
		this.areaCode = areacode;
	}

	@Override
	public String toString() {
		// Labels use underscore names such as country_code and region_name, not the Java field
		// names. A null field prints as "null".
		return "HopGeoInfo [ip=" + ip + ", country_code=" + countryCode + ", country_name=" + countryName
				+ ", region_code=" + regionCode + ", region_name=" + regionName + ", city=" + city + ", zipcode="
				+ zipcode + ", latitude=" + latitude + ", longitude=" + longitude + ", metro_code=" + metroCode
				+ ", areacode=" +areaCode + "]";
	}

	@Override
	public int hashCode() {
		// Folds each field into the running result as result = 31 * result + fieldHash, with 0 for
		// null. With the defaults, areaCode "" gives 31*1+0 = 31, then city "" gives 31*31+0 =
		// 961, and so on through zipcode.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((areaCode == null) ? 0 : areaCode.hashCode());
		result = prime * result + ((city == null) ? 0 : city.hashCode());
		result = prime * result + ((countryCode == null) ? 0 : countryCode.hashCode());
		result = prime * result + ((countryName == null) ? 0 : countryName.hashCode());
		result = prime * result + ((ip == null) ? 0 : ip.hashCode());
		result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
		result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
		result = prime * result + ((metroCode == null) ? 0 : metroCode.hashCode());
		result = prime * result + ((regionCode == null) ? 0 : regionCode.hashCode());
		result = prime * result + ((regionName == null) ? 0 : regionName.hashCode());
		result = prime * result + ((zipcode == null) ? 0 : zipcode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals a plain HopGeoInfo,
		// even when every field matches.
		if (getClass() != obj.getClass())
			return false;
		HopGeoInfo other = (HopGeoInfo) obj;
		// Each field uses the same null-safe test: two nulls match, and null never matches a
		// non-null value.
		if (areaCode == null) {
			if (other.areaCode != null)
				return false;
		} else if (!areaCode.equals(other.areaCode))
			return false;
		if (city == null) {
			if (other.city != null)
				return false;
		} else if (!city.equals(other.city))
			return false;
		if (countryCode == null) {
			if (other.countryCode != null)
				return false;
		} else if (!countryCode.equals(other.countryCode))
			return false;
		if (countryName == null) {
			if (other.countryName != null)
				return false;
		} else if (!countryName.equals(other.countryName))
			return false;
		if (ip == null) {
			if (other.ip != null)
				return false;
		} else if (!ip.equals(other.ip))
			return false;
		// Double.equals compares bit patterns, so 0.0 and -0.0 differ while NaN equals NaN. This
		// agrees with Double.hashCode used above.
		if (latitude == null) {
			if (other.latitude != null)
				return false;
		} else if (!latitude.equals(other.latitude))
			return false;
		if (longitude == null) {
			if (other.longitude != null)
				return false;
		} else if (!longitude.equals(other.longitude))
			return false;
		if (metroCode == null) {
			if (other.metroCode != null)
				return false;
		} else if (!metroCode.equals(other.metroCode))
			return false;
		if (regionCode == null) {
			if (other.regionCode != null)
				return false;
		} else if (!regionCode.equals(other.regionCode))
			return false;
		if (regionName == null) {
			if (other.regionName != null)
				return false;
		} else if (!regionName.equals(other.regionName))
			return false;
		if (zipcode == null) {
			if (other.zipcode != null)
				return false;
		} else if (!zipcode.equals(other.zipcode))
			return false;
		return true;
	}

	}
