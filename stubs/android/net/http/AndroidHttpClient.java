// Stand-in for android.net.http.AndroidHttpClient, the HTTP client that older Android versions shipped
// (gone from the SDK and from android-all): the app only keeps a reference to one per transaction.
package android.net.http;

public final class AndroidHttpClient {
}
