package unnamed;

/** Stand-in for the ad SDK's device id store. The SDK that assigns the ids is absent, so all are empty. */
public class DeviceIds {

    public static String getPhoneId() {
        return "";
    }

    public static String getGaid() {
        return "";
    }

    public static String getGoodRank() {
        return "";
    }

    public static String getLpkid() {
        return "";
    }
}
