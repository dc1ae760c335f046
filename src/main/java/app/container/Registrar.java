/*
 * Singleton ProviderHandler that forwards every registered provider to the static
 * ComponentRuntime.access$2200 method.
 */
package app.container;

import inject.Provider;
import inject.ProviderHandler;

final class Registrar implements ProviderHandler {

  private static final Registrar INSTANCE = new Registrar();
  private Registrar() {
  }

  public static ProviderHandler getInstance() {
    return INSTANCE;
  }

  @Override
  public void register(Provider provider) {
    ComponentRuntime.access$2200(provider);
  }
}
