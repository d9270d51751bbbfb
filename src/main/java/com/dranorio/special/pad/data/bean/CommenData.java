/*
 * Common Serializable base type for the data beans and adapter items.
 */
package com.dranorio.special.pad.data.bean;

import java.io.Serializable;

public class CommenData implements Serializable {
	private static final long serialVersionUID = 1L;
}
