package device;

/**
 * What the app knows about the device it runs on.
 */
public final class DeviceInfo {

    /**
     * Total memory in bytes, read from /proc/meminfo in MainActivity.onCreate; 0 when it could
     * not be read. The working image resolution is chosen from it.
     */
    public static long totalMemory = 0L;
}
