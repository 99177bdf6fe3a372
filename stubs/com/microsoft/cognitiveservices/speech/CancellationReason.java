// Stand-in for the speech SDK's CancellationReason: why a synthesis was canceled.
package com.microsoft.cognitiveservices.speech;

/**
 * The SDK also has EndOfStream and CancelledByUser.
 */
public enum CancellationReason { Error }
