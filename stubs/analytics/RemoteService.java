// Stand-in for the measurement service interface (analytics SDK internals, not served).
package analytics;

import android.os.Bundle;
import android.os.RemoteException;

public interface RemoteService {
    void sendConsentSettings(AppMetadata metadata) throws RemoteException;
    void setDefaultEventParameters(Bundle parameters, AppMetadata metadata);
}
