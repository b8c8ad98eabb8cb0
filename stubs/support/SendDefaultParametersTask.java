// Stand-in for the task sending default event parameters (analytics SDK internals, not served).
package support;

import android.os.Bundle;

import analytics.AppMetadata;
import analytics.ServiceClient;

public class SendDefaultParametersTask implements Runnable {
    private final ServiceClient client;
    private final AppMetadata metadata;
    private final Bundle parameters;
    public SendDefaultParametersTask(ServiceClient client, AppMetadata metadata, Bundle parameters) {
        this.client = client; this.metadata = metadata; this.parameters = parameters;
    }
    @Override
    public void run() { client.service.setDefaultEventParameters(parameters, metadata); }
}
