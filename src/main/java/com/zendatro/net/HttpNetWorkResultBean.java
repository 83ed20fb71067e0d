package com.zendatro.net;

/**
 * Empty class with no fields or methods.
 */
public class HttpNetWorkResultBean {
}
