/*
 * Implements q5.b_2 for StoreCache. get() resolves handleProvider and forwards the handle to the
 * static provide(). Code that already holds a handle can call provide() directly, and create()
 * only wraps the constructor.
 */
package app.factory;

/**
 * Each get() builds a new StoreCache around the handle the provider returns at that moment.
 */
public final class StoreCacheFactory implements q5.b_2<StoreCache> {
  private final O7.a_2<Z.h_2<d0.f_2>> handleProvider;

  public StoreCacheFactory(O7.a_2<Z.h_2<d0.f_2>> handleProvider) {
    this.handleProvider = handleProvider;
  }

  @Override
  public StoreCache get() {
    return provide(handleProvider.get());
  }

  public static StoreCacheFactory create(
      O7.a_2<Z.h_2<d0.f_2>> handleProvider) {
    return new StoreCacheFactory(handleProvider);
  }

  public static StoreCache provide(Z.h_2<d0.f_2> handle) {
    return new StoreCache(handle);
  }
}
