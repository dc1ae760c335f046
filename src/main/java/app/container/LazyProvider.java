/*
 * Memoizes a delegate provider: the first get calls the delegate once under double-checked
 * locking, caches the result (null included, since only the sentinel means unset), and then drops
 * the delegate.
 */
package app.container;

import inject.Provider;

public class LazyProvider<T> implements Provider<T> {
  private static final Object UNINITIALIZED = new Object();

  private volatile Object value = UNINITIALIZED;
  private volatile Provider<T> delegate;

  public LazyProvider(Provider<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  public T get() {
    Object result = value;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = value;
        if (result == UNINITIALIZED) {
          value = result = delegate.get();
          delegate = null;
        }
      }
    }
    //noinspection unchecked
    return (T) result;
  }
}
