package app.factory;

public final class TabManagerFactory implements q5.b_2<ActionListener> {
  private final O7.a_2<T7.i_2> storageProvider;

  private final O7.a_2<c5.e_2> clientProvider;

  private final O7.a_2<n5.b_2> configProvider;

  private final O7.a_2<StateHolder> stateProvider;

  private final O7.a_2<StoreCache> presenterProvider;

  public TabManagerFactory(
      O7.a_2<T7.i_2> storageProvider,
      O7.a_2<c5.e_2> clientProvider,
      O7.a_2<n5.b_2> configProvider,
      O7.a_2<StateHolder> stateProvider,
      O7.a_2<StoreCache> presenterProvider) {
    this.storageProvider = storageProvider;
    this.clientProvider = clientProvider;
    this.configProvider = configProvider;
    this.stateProvider = stateProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public ActionListener get() {
    // Unlike the other four providers, presenterProvider is not resolved with get(). It goes
    // through q5.a_2.a, so ActionListener receives a p5.a_2 rather than a StoreCache.
    return provide(storageProvider.get(), clientProvider.get(), configProvider.get(), stateProvider.get(), q5.a_2.a(presenterProvider));
  }

  public static TabManagerFactory create(
      O7.a_2<T7.i_2> storageProvider,
      O7.a_2<c5.e_2> clientProvider,
      O7.a_2<n5.b_2> configProvider,
      O7.a_2<StateHolder> stateProvider,
      O7.a_2<StoreCache> presenterProvider) {
    return new TabManagerFactory(storageProvider, clientProvider, configProvider, stateProvider, presenterProvider);
  }

  /**
   * Parameter order must match ActionListener's constructor. A new listener is built on every
   * call.
   */
  public static ActionListener provide(T7.i_2 storage, c5.e_2 client, n5.b_2 config, StateHolder state, p5.a_2<StoreCache> presenter) {
    return new ActionListener(storage, client, config, state, presenter);
  }
}
