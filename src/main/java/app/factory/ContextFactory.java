/*
 * Provider that builds a new ContextConfig from its injected provider's Context on each get. The
 * static provide does the same for a Context passed in directly.
 */
package app.factory;

import android.content.Context;

public final class ContextFactory implements q5.b_2<ContextConfig> {
  private final O7.a_2<Context> contextProvider;

  public ContextFactory(O7.a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContextConfig get() {
    return provide(contextProvider.get());
  }

  public static ContextFactory create(O7.a_2<Context> contextProvider) {
    return new ContextFactory(contextProvider);
  }

  public static ContextConfig provide(Context context) {
    return new ContextConfig(context);
  }
}
