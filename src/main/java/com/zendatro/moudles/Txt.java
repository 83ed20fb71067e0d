package com.zendatro.moudles;

/**
 * Empty class with no fields or methods.
 */
public class Txt {
}
