/*
 * Declares an empty class, used as a field type by Subwaystations.
 */
package com.yl.hangzhoutransport.data;

public class SubwayStation {
}
