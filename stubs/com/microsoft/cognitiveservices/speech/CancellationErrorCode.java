// Stand-in for the speech SDK's CancellationErrorCode: refused key or failed espeak-ng run.
package com.microsoft.cognitiveservices.speech;

/**
 * The SDK has many more codes.
 */
public enum CancellationErrorCode { AuthenticationFailure, RuntimeError }
