/*
 * Empty class with no fields or methods.
 */
package com.mimevan.framework.middletier.base;

public class BaseController {
}
