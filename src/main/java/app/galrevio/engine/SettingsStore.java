/*
 * Wraps the context's private preference file "galrevio_settings", fetching it afresh on each
 * prefs call; editor returns a new editor for the caller to apply.
 */
package app.galrevio.engine;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    public final Context context;

    public SettingsStore(Context context){
        this.context = context;
    }

    public final SharedPreferences prefs(){
        return context.getSharedPreferences("galrevio_settings", Context.MODE_PRIVATE);
    }

    public final SharedPreferences.Editor editor(){
        return prefs().edit();
    }


}
