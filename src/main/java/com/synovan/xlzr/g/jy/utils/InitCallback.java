/*
 * Declares an empty callback interface with no methods.
 */
package com.synovan.xlzr.g.jy.utils;

public interface InitCallback {
}
