/*
 * Holds a single package-private constant, COUNT_DEVICE_WITHOUT_LICENSE, set to 3.
 */
package com.sytavik.sytavik_alexa;

class
Constants
{
  static final int COUNT_DEVICE_WITHOUT_LICENSE = 3;
}
