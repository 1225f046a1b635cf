package com.wm.util;

import java.io.Serializable;

/**
 * The qualified name of a schema type.
 */
public class QName implements Serializable {
}
