package unnamed;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's handler of config events, always first in an EventDispatcher. The SDK's
 * config events are absent, so it accepts none.
 */
public class ConfigEventHandler implements EventHandler {

    private final ConfigProvider provider;

    public ConfigEventHandler(ConfigProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean accepts(int source, String name) {
        return false;
    }

    @Override
    public void onNotify(AppEvent event) {
    }

    @Override
    public void onJsonEvent(JsonMessage message, JSONObject json) {
    }

    @Override
    public void onEvent(AppEvent event) {
    }
}
