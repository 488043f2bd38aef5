// Stand-in for a Firebase Messaging intent request.
package messaging;

import android.content.Intent;
import java.util.concurrent.CompletableFuture;

public class ServiceIntentRequest {
    public Intent intent;
    public CompletableFuture<Void> completion = new CompletableFuture<>();
    public ServiceIntentRequest(Intent intent) { this.intent = intent; }
}
