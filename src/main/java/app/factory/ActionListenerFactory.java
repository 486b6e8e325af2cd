/*
 * Builds ActionListener objects for the q5.b_2 interface from five providers. On every call, get()
 * resolves four of the providers with get(), passes storeCacheProvider through q5.a_2.a, and hands
 * all five values to provide(). provide() then calls ActionListener's constructor directly.
 */
package app.factory;

public final class ActionListenerFactory implements q5.b_2<ActionListener> {
  private final O7.a_2<T7.i_2> storageProvider;

  private final O7.a_2<c5.e_2> clientProvider;

  private final O7.a_2<n5.b_2> configProvider;

  private final O7.a_2<StateHolder> stateProvider;

  private final O7.a_2<StoreCache> storeCacheProvider;

  /**
   * Only stores the providers; none of them is called until get() runs.
   */
  public ActionListenerFactory(
      O7.a_2<T7.i_2> storageProvider,
      O7.a_2<c5.e_2> clientProvider,
      O7.a_2<n5.b_2> configProvider,
      O7.a_2<StateHolder> stateProvider,
      O7.a_2<StoreCache> storeCacheProvider) {
    this.storageProvider = storageProvider;
    this.clientProvider = clientProvider;
    this.configProvider = configProvider;
    this.stateProvider = stateProvider;
    this.storeCacheProvider = storeCacheProvider;
  }

  /**
   * The providers are resolved again on each call, so whatever they return at that moment goes
   * into the new listener.
   */
  @Override
  public ActionListener get() {
    // Unlike the other four providers, storeCacheProvider is not resolved with get(). It goes
    // through q5.a_2.a, so ActionListener receives a p5.a_2 rather than a StoreCache.
    return provide(storageProvider.get(), clientProvider.get(), configProvider.get(), stateProvider.get(), q5.a_2.a(storeCacheProvider));
  }

  /**
   * Static equivalent of the constructor, with the same parameter order.
   */
  public static ActionListenerFactory create(
      O7.a_2<T7.i_2> storageProvider,
      O7.a_2<c5.e_2> clientProvider,
      O7.a_2<n5.b_2> configProvider,
      O7.a_2<StateHolder> stateProvider,
      O7.a_2<StoreCache> storeCacheProvider) {
    return new ActionListenerFactory(storageProvider, clientProvider, configProvider, stateProvider, storeCacheProvider);
  }

  /**
   * Parameter order must match ActionListener's constructor. A new listener is built on every
   * call.
   */
  public static ActionListener provide(T7.i_2 storage, c5.e_2 client, n5.b_2 config, StateHolder state, p5.a_2<StoreCache> storeCache) {
    return new ActionListener(storage, client, config, state, storeCache);
  }
}
