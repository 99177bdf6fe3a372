// Stand-in for the speech SDK's ResultReason: outcome of a synthesis.
package com.microsoft.cognitiveservices.speech;

/**
 * The SDK has many more reasons.
 */
public enum ResultReason { SynthesizingAudioCompleted, Canceled }
