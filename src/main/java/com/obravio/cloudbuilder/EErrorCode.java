package com.obravio.cloudbuilder;

/**
 * Error codes handed to the native core with a handler's result.
 */
public enum EErrorCode {
	enNoErr,
	enInternalError
}
