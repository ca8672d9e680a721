// Stand-in for the iFlytek speech SDK (a cloud service, not to be had here): an error of the service.
package com.iflytek.cloud.speech;

/**
 * Carries no error code, unlike the iFlytek SDK's SpeechError, which reports one through
 * getErrorCode.
 */
public class SpeechError extends Exception {
}
