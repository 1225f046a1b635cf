package com.wm.util;

import java.util.Vector;

/**
 * A plain list of elements.
 */
public class List extends Vector {
}
