/*
 * A model type with no fields or methods beyond the default constructor.
 */
package com.welsavik.amazongateway.model;

public class Empty {  }
