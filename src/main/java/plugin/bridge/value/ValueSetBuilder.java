/*
 * Collects values under int keys in a SparseArray and exposes them as a PluginValueSet, optionally
 * backed by a fallback set. Callers chain the put methods on ValueSetBuilder and then call build.
 * build hands the same SparseArray, not a copy, to ValueSetImpl, so later puts through the builder
 * are visible in sets already built. Each typed getter in ValueSetImpl checks the local array
 * first and asks the fallback only when the local entry is null. It then resolves a stored
 * Supplier and returns the value only if it has the requested boxed type, otherwise the caller's
 * default. DefaultValueFunction separately maps a requested Class to a zero-like value.
 */
package plugin.bridge.value;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.PluginValueSet;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.kk.s.vf_2;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import plugin.bridge.PluginInfo;

public class ValueSetBuilder {
  /**
   * Shared instance; its apply looks only at the Class stored under one fixed key of the
   * SparseArray passed in.
   */
  public static final Function<SparseArray<Object>, Object> DEFAULT_VALUE_FACTORY = new DefaultValueFunction<>();

  /**
   * Built once with no fallback and no entries, so its size is 0 and isEmpty returns true.
   */
  public static final PluginValueSet EMPTY_VALUE_SET = ValueSetBuilder.create(0).build();

  /**
   * Read only at build time, so changing it affects only sets built afterwards.
   */
  public PluginValueSet fallback;

  /**
   * Backing store shared with every ValueSetImpl this builder builds.
   */
  public final SparseArray<Object> values;

  /**
   * Keeps the given array exactly as passed; unlike the one-argument constructor, it does not
   * replace null.
   */
  public ValueSetBuilder(SparseArray<Object> values, PluginValueSet fallback) {
    this.values = values;
    this.fallback = fallback;
  }

  public static final ValueSetBuilder create() {
    return new ValueSetBuilder(new SparseArray<Object>());
  }

  public static final ValueSetBuilder create(PluginValueSet fallback) {
    return new ValueSetBuilder(new SparseArray<Object>(), fallback);
  }

  /**
   * Adopts the caller's array as the store, so the caller, the builder and every built set see the
   * same entries.
   */
  public static final ValueSetBuilder wrap(SparseArray<Object> values) {
    return new ValueSetBuilder(values);
  }

  /**
   * size is only the initial capacity of the SparseArray; the builder still starts with no
   * entries.
   */
  public static final ValueSetBuilder create(int size) {
    return new ValueSetBuilder(new SparseArray<Object>(size));
  }

  /**
   * Leaves fallback null and swaps a null array for an empty one, so the put methods always have a
   * store.
   */
  public ValueSetBuilder(SparseArray<Object> values) {
    this.values = values == null ? new SparseArray<Object>() : values;
  }

  /**
   * Autoboxes the value and overwrites any earlier entry under the same key; returns this for
   * chaining, as do the other put methods.
   */
  public ValueSetBuilder putBoolean(int key, boolean v) {
    values.put(key, v);
    return this;
  }

  public ValueSetBuilder putDouble(int key, double v) {
    values.put(key, v);
    return this;
  }

  public ValueSetBuilder putFloat(int key, float v) {
    values.put(key, v);
    return this;
  }

  public ValueSetBuilder putInt(int key, int v) {
    values.put(key, v);
    return this;
  }

  /**
   * A stored Supplier is invoked by the getters on each read; a stored null counts as absent, so
   * reads fall through to the fallback.
   */
  public ValueSetBuilder putObject(int key, Object v) {
    values.put(key, v);
    return this;
  }

  public ValueSetBuilder putString(int key, String v) {
    values.put(key, v);
    return this;
  }

  /**
   * Each call makes a new set over the same array and the current fallback; the sets share entries
   * but each caches its own size.
   */
  public PluginValueSet build() {
    return new ValueSetImpl(values, fallback);
  }

  public static final class ValueSetImpl implements PluginValueSet {

      @Override
      public int intValue(int var1, int var2) {
          // Example: a stored 5L is not an Integer, so intValue returns var2 rather than
          // converting it.
          Object value = values.get(var1);
          if (value == null && fallback != null) {
              return fallback.intValue(var1, var2);
          }

          if (value instanceof Supplier) {
              value = ((Supplier<?>) value).get();
          }

          if (value instanceof Integer) {
              return (Integer) value;
          }

          return var2;
      }

      @Override
      public int intValue(int var1) {
          // A missing key and a stored 0 both read as 0 here; containsKey tells them apart.
          return intValue(var1, 0);
      }

    public PluginValueSet fallback;

    public final SparseArray<Object> values;
    /**
     * -1 means not yet computed; keys() sets it to the number of distinct keys across this set and
     * its fallback.
     */
    public int cachedSize = -1;

    public ValueSetImpl(SparseArray<Object> values, PluginValueSet fallback) {
      this.values = values;
      this.fallback = fallback;
    }

    /**
     * True only for version codes from 6803 up to but not including 7000, read from PluginInfo on
     * each call.
     */
    public final boolean isVersionInRange() {
      return PluginInfo.getInstance().getVersionCode() >= 6803
              && PluginInfo.getInstance().getVersionCode() < 7000;
    }

    /**
     * True when the local array, or the fallback's sparseArray result, is a vf_2; only sparseArray
     * uses this.
     */
    public final boolean isVf2Backed() {
      return values instanceof vf_2 ||
              (fallback != null && fallback.sparseArray() instanceof vf_2);
    }

    // Suppliers are resolved lazily unless they are also functions (or, in the version range, value sets)
    public final boolean isLazySupplier(Object value) {
      // Only objectValue uses this test, so a stored object that implements both Supplier and
      // Function is returned as itself rather than invoked; within the version range, a ValueSet
      // that is also a Supplier is returned as itself too.
      if (isVersionInRange()) {
        return value instanceof Supplier &&
                !(value instanceof Function) &&
                !(value instanceof ValueSet);
      }
      return value instanceof Supplier && !(value instanceof Function);
    }

    @Override
    public boolean isEmpty() {
      // size() also counts fallback keys, so a set with no local entries but a non-empty fallback
      // is not empty.
      return size() <= 0;
    }

    @Override
    public boolean booleanValue(int var1, boolean var2) {
      // When there is no fallback, a null entry is not a Boolean, so var2 is returned.
      Object value = values.get(var1);
      if (value == null && fallback != null) {
        return fallback.booleanValue(var1, var2);
      }

      if (value instanceof Supplier) {
        value = ((Supplier<?>) value).get();
      }

      if (value instanceof Boolean) {
        return (Boolean) value;
      }

      return var2;
    }

      @Override
      public boolean booleanValue(int var1) {
          return booleanValue(var1, false);
      }

      /**
       * This tests key presence rather than value, so a key mapped to null locally counts as
       * contained and the fallback is not asked.
       */
      @Override
      public boolean containsKey(int key) {
          // If direct key is found, return true
          if (values.indexOfKey(key) >= 0) {
              return true;
          }

          // Otherwise, if fallback exists, delegate to it
          if (fallback != null) {
              return fallback.containsKey(key);
          }

          // If no fallback and key not found, return false
          return false;
      }

      @Override
      public double doubleValue(int var1) {
          // A missing or non-Double value gives 0; a stored 1.5f also gives 0, because only Double
          // matches.
          Object value = values.get(var1);
          if (value == null && fallback != null) {
              return fallback.doubleValue(var1);
          }

          if (value instanceof Supplier) {
              value = ((Supplier<?>) value).get();
          }

          if (value instanceof Double) {
              return (Double) value;
          }

          return 0;
      }

      @Override
      public float floatValue(int var1) {
          return floatValue(var1, 0.f);
      }

      @Override
      public Set<Integer> keys() {
          // Example: local keys {1,2} and fallback keys {2,3} give {1,2,3} and cachedSize 3. Each
          // call rebuilds the set and refreshes the cache.
          int size = values.size();
          Set<Integer> result = new HashSet<>();
          for (int i = 0; i < size; ++i) {
              result.add(values.keyAt(i));
          }

          if (fallback != null) {
              result.addAll(fallback.keys());
          }
          cachedSize = result.size();
          return result;
      }

      @Override
      public long longValue(int var1) {
          return longValue(var1, 0);
      }

      @Override
      public <T> T objectValue(int var1, Class<T> var2) {
          // A Supplier is invoked only when isLazySupplier allows it. isInstance is false for
          // null, so a missing key with no fallback returns null.
          Object value = values.get(var1);
          if (value == null && fallback != null) {
              return fallback.objectValue(var1, var2);
          }
          if (isLazySupplier(value)) {
              value = ((Supplier<?>) value).get();
          }

          if (var2.isInstance(value)) {
              return var2.cast(value);
          }

          return null;
      }

      @Override
      public void remove(int var1) {
          // Removes only from the local array, which the builder also uses; a key the fallback
          // still holds stays readable through the getters.
          values.remove(var1);
      }

      @Override
      public int size() {
          // The size is computed once through keys() and then reused.
          if (cachedSize < 0) {
              keys();
              return cachedSize;
          }
          return cachedSize;
      }

      @Override
      public SparseArray<Object> sparseArray() {
          // Below version code 6803, and only when isVf2Backed holds, a new vf_2 wrapping this set
          // is returned instead of a merged copy.
          if (PluginInfo.getInstance().getVersionCode() < 6803) {
              if (isVf2Backed()) {
                  return new vf_2(this);
              }
          }
          // A fresh array gets the fallback entries first and the local entries second, so a local
          // value wins over a fallback value under the same key.
          SparseArray<Object> result = new SparseArray<>();
          if (fallback != null) {
              SparseArray<Object> otherSparseArray = fallback.sparseArray();
              if (otherSparseArray != null && otherSparseArray.size() > 0) {
                  for (int i = 0; i < otherSparseArray.size(); i++) {
                      result.put(otherSparseArray.keyAt(i), otherSparseArray.valueAt(i));
                  }
              }
          }

          if (values != null && values.size() > 0) {
              for (int i = 0; i < values.size(); i++) {
                  result.put(values.keyAt(i), values.valueAt(i));
              }
          }

          return result;
      }

      @Override
      public String stringValue(int var1) {
          return stringValue(var1, null);
      }

      @Override
      public float floatValue(int var1, float var2) {
          Object value = values.get(var1);
          if (value == null && fallback != null) {
              return fallback.floatValue(var1, var2);
          }

          if (value instanceof Supplier) {
              value = ((Supplier<?>) value).get();
          }

          if (value instanceof Float) {
              return (Float) value;
          }

          return var2;
      }

      @Override
      public long longValue(int var1, long var2) {
          Object value = values.get(var1);
          if (value == null && fallback != null) {
              return fallback.longValue(var1, var2);
          }

          if (value instanceof Supplier) {
              value = ((Supplier<?>) value).get();
          }

          if (value instanceof Long) {
              return (Long) value;
          }

          return var2;
      }

      @Override
      public String stringValue(int var1, String var2) {
          Object value = values.get(var1);
          if (value == null && fallback != null) {
              return fallback.stringValue(var1, var2);
          }

          if (value instanceof Supplier) {
              value = ((Supplier<?>) value).get();
          }

          if (value instanceof String) {
              // A Supplier has already been resolved above, so a Supplier that yields a String is
              // returned as that String.
              return String.valueOf(value);
          }

          return var2;
      }

      @Override
      public <T> T[] arrayValue(int var1, Class<T> var2) {

          // Suppliers are not resolved here. A stored String[] read with Object.class is returned,
          // since String is assignable to Object; an int[] read with Object.class is not.
          Object value = values.get(var1);

          if (value == null && fallback != null) {
              return fallback.arrayValue(var1, var2);
          }
          if (value == null) {
              return null;
          }

          Class<?> clazz = value.getClass();
          if (clazz.isArray() && var2.isAssignableFrom(clazz.getComponentType())) {
              return (T[]) value;
          }

          return null;
      }

  }

  public static final class DefaultValueFunction<T, R> implements Function<T, R> {

      @Override
      public R apply(T sparseArray) {
          // Any argument that is not a SparseArray yields null before the type lookup.
          if (!(sparseArray instanceof SparseArray)) {
              return null;
          }

          // Retrieve the requested type stored under key -99999985
          Class<?> type = (Class<?>) ((SparseArray<?>) sparseArray).get(-99999985);

          //noinspection unchecked
          if (type == boolean.class || type == Boolean.class) {
              // The primitive and boxed forms of each type map to the same false or zero value.
              return (R) Boolean.FALSE;
          } else if (type == int.class || type == Integer.class) {
              return (R) Integer.valueOf(0);
          } else if (type == long.class || type == Long.class) {
              return (R) Long.valueOf(0L);
          } else if (type == double.class || type == Double.class) {
              return (R) Double.valueOf(0.0);
          } else if (type == float.class || type == Float.class) {
              return (R) Float.valueOf(0.0f);
          }

          // Reached for unmatched types such as String or arrays, and when no type is stored,
          // since a null type matches no branch.
          return null;
      }
  }

}
