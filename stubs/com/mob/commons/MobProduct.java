// Stand-in for the maker's product description: the tag and version code of one SDK.
package com.mob.commons;

public interface MobProduct {

	String getProductTag();

	int getSdkver();

}
