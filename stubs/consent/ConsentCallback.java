/* Stand-in for the consent SDK's callback. */
package consent;

public interface ConsentCallback {
    void onLoaded();

    void onResult(String result);

    void onLoadFailed(int errorCode);

    void onShown();
}
