/*
 * Names the remote values the app fetches. Each constant's remoteKeyName is sent as the remotekey
 * query parameter, and the constant itself keys the cache.
 */
package app.remotekey;

public enum AzureKey {
    AZURE_TTS_HEBREW_KEY_1("azure_tts_hebrew_key_1"),
    AZURE_TTS_HEBREW_LOCATION("azure_tts_hebrew_location"),
    AZURE_TTS_HEBREW_PAID_KEY("azure_tts_hebrew_paid_key"),
    AZURE_TTS_HEBREW_USE_PAID_ENABLED("azure_tts_hebrew_use_paid_enabled"),
    AZURE_TTS_HEBREW_FORCE_PAID("azure_tts_hebrew_force_paid");

    public final String remoteKeyName;

    AzureKey(String remoteKeyName) {
        this.remoteKeyName = remoteKeyName;
    }
}
