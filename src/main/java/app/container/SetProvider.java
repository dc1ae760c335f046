/*
 * Builds a set from element providers on the first get, calling each pending provider once and
 * then dropping the pending set. A provider added after that is called at once and its value goes
 * into the same set. Callers get an unmodifiable view, so values added later still show up in sets
 * returned earlier.
 */
package app.container;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import inject.Provider;

class SetProvider<T> implements Provider<Set<T>> {
  private volatile Set<T> resolved = null;
  private volatile Set<Provider<T>> pending;

  SetProvider(Collection<Provider<T>> pending){
    this.pending = Collections.newSetFromMap(new ConcurrentHashMap<Provider<T>, Boolean>());
    this.pending.addAll(pending);
  }

  static SetProvider<?> of(Collection<Provider<?>> providers) {
    return new SetProvider<Object>((Collection) providers);
  }

  private synchronized void resolveAll() {
    for (Provider<T> provider : pending) {
      resolved.add(provider.get());
    }
    pending = null;
  }

  synchronized void addProvider(Provider<T> provider) {
    if (resolved == null) {
      pending.add(provider);
    } else {
      resolved.add(provider.get());
    }
  }
  @Override
  public Set<T> get() {
    // pending becomes null once resolution finishes, so later calls skip the lock; the null check
    // on resolved keeps a second thread from resolving again.
    if (pending != null) {
      synchronized (this) {
        if (resolved == null) {
          resolved = Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
          resolveAll();
        }
      }
    }
    return Collections.unmodifiableSet(resolved);
  }
}
