/*
 * Names the Mars timeout error codes; forCode scans all values linearly, so forCode(-608) returns
 * MARS_FIRST_PACKAGE_TIMEOUT and any unlisted code returns null.
 */
package com.brivazo.mwcs.library.mars;

class MarsUtils {

	enum MarsTimeoutError {
		MARS_TASK_TIMEOUT(-604), // 请求超时
		MARS_FIRST_PACKAGE_TIMEOUT(-608), // 收包超时
		MARS_PACKAGE_PACKAGE_TIMEOUT(-609), // 间包超时
		MARS_READ_WRITE_TIMEOUT(-610), // 读写超时
		MARS_LONG_TASK_TIMEOUT(-611); // 长超时

		private int code;

		MarsTimeoutError(int code) {
			this.code = code;
		}

		static MarsTimeoutError forCode(int code) {
			for (MarsTimeoutError error : values()) {
				if (error.code == code) {
					return error;
				}
			}
			return null;
		}
	}
}
