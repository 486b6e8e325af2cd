package app.download2;

/**
 * The browser's URL rules: the built-in settings of AppConfig under the name the browser client
 * uses.
 */
public class UrlRules extends AppConfig {
}
