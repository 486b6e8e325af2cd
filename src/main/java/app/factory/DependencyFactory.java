/*
 * Provider that makes a new DownloadInfoFactory on each get, taking one value from each of its two
 * providers, settings first. create and provide are static shortcuts for building the provider and
 * its product.
 */
package app.factory;

public final class DependencyFactory implements q5.b_2<DownloadInfoFactory> {
  private final O7.a_2<n5.b_2> settingsProvider;

  private final O7.a_2<T7.i_2> sessionProvider;

  public DependencyFactory(
      O7.a_2<n5.b_2> settingsProvider,
      O7.a_2<T7.i_2> sessionProvider) {
    this.settingsProvider = settingsProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public DownloadInfoFactory get() {
    return provide(settingsProvider.get(), sessionProvider.get());
  }

  public static DependencyFactory create(
      O7.a_2<n5.b_2> settingsProvider,
      O7.a_2<T7.i_2> sessionProvider) {
    return new DependencyFactory(settingsProvider, sessionProvider);
  }

  /**
   * Passes both arguments straight to the constructor without checking them.
   */
  public static DownloadInfoFactory provide(n5.b_2 settings, T7.i_2 session) {
    return new DownloadInfoFactory(settings, session);
  }
}
