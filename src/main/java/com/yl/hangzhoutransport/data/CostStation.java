/*
 * Name and id lists; the package-private constructor limits creation to this package.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class CostStation {
	public List<String> name;
	public List<Integer> id;

	CostStation(){}
}
