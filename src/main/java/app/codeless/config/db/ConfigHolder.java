/*
 * Pairs an Android Handler with a mutable HashMap of values for shared use.
 */
package app.codeless.config.db;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class ConfigHolder {

   public final Handler handler;
   public final Map<Object, Object> values = new HashMap<>();

   public ConfigHolder(Handler handler) {
      this.handler = handler;
   }
}
