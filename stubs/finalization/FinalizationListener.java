// Stand-in for a Flutter plugin finalization listener.
package finalization;

import instances.InstanceManagerApi;

public class FinalizationListener {
    public InstanceManagerApi api;
    public FinalizationListener(InstanceManagerApi api) { this.api = api; }
}
