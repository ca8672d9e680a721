// Stand-in for the QQ SDK (not to be had here): an error of a QQ call.
package com.tencent.tauth;

/**
 * Has none of the QQ SDK's errorCode, errorMessage and errorDetail fields.
 */
public class UiError {
}
