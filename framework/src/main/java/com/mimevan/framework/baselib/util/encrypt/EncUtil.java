/*
 * Wraps one EncAlgorithm reference as its only state.
 */
package com.mimevan.framework.baselib.util.encrypt;

import com.mimevan.framework.baselib.util.encrypt.machine.EncAlgorithm;

public class EncUtil {

	private EncAlgorithm encAlgorithm;
}
