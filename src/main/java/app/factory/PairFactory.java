/*
 * Provider that pairs two ConfigSource values into a new ConfigPair on each get. Both providers
 * are queried on every call, so each pair reflects whatever they return at that moment.
 */
package app.factory;

public final class PairFactory implements q5.b_2<ConfigPair> {
  private final O7.a_2<ConfigSource> primaryProvider;

  private final O7.a_2<ConfigSource> secondaryProvider;

  public PairFactory(
      O7.a_2<ConfigSource> primaryProvider,
      O7.a_2<ConfigSource> secondaryProvider) {
    this.primaryProvider = primaryProvider;
    this.secondaryProvider = secondaryProvider;
  }

  @Override
  public ConfigPair get() {
    return provide(primaryProvider.get(), secondaryProvider.get());
  }

  public static PairFactory create(
      O7.a_2<ConfigSource> primaryProvider,
      O7.a_2<ConfigSource> secondaryProvider) {
    return new PairFactory(primaryProvider, secondaryProvider);
  }

  /**
   * Arguments go to the ConfigPair constructor in the order primary, then secondary.
   */
  public static ConfigPair provide(ConfigSource primary,
      ConfigSource secondary) {
    return new ConfigPair(primary, secondary);
  }
}
