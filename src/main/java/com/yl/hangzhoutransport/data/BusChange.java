/*
 * Declares an empty public class; instances carry no state or behavior.
 */
package com.yl.hangzhoutransport.data;

public class BusChange {
}
